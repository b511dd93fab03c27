package com.fenvaro.eqlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * Row of band bars: [halfNumber] bars share the visible width; with more bars the row grows wider
 * than its scroller. 0 (or at least the bar count) shows every bar at once.
 */
class EqBandLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var half = 0
    val halfNumber get() = half

    fun setHalfNumber(number: Int) {
        half = number
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A scroller passes its free width even with UNSPECIFIED (API 23+); older ones pass 0.
        val visible = MeasureSpec.getSize(widthMeasureSpec).takeIf { it > 0 }
            ?: (parent as? View)?.let { it.width - it.paddingLeft - it.paddingRight }?.takeIf { it > 0 }
            ?: resources.displayMetrics.widthPixels
        val count = childCount
        if (count == 0) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val shown = if (half in 1 until count) half else count
        val childWidth = visible / shown
        val height = MeasureSpec.getSize(heightMeasureSpec)
        for (i in 0 until count) {
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(childWidth * count, height)
    }
}
