package com.fenvaro.eqlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/** Horizontal scroller of the band-bar row, without a scroll bar. */
class EqHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {
    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
    }
}
