/*
 * Text view that reports itself focused at all times, so focus-gated behavior like marquee
 * scrolling keeps running.
 */
package com.fenvaro.eqlibrary.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView(context: Context, attributeSet: AttributeSet?):AppCompatTextView(context,attributeSet){
    /**
     * Only the focus query is overridden, so real input focus is left unchanged.
     */
    override fun isFocused(): Boolean {
        return true
    }
}
