/*
 * Measures and places band bars itself instead of leaving it to LinearLayoutCompat. onMeasure
 * gives every child that is not GONE the same exact width and the full offered height. onLayout
 * then lines those children up edge to edge from the start side. The row's measured width is never
 * less than the width it was offered, so inside a scroller it fills the viewport and grows past it
 * once the bars reach their minimum width.
 */
package com.fenvaro.eqlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat

/**
 * Row of band bars: the bars share the visible width evenly (at least 40 dp each, scrolling
 * beyond that) and fill the height; in RTL the first bar sits on the right.
 */
class EqHorizontalLinearLayoutCompat @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayoutCompat(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val bars = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }
        var visible = MeasureSpec.getSize(widthMeasureSpec)
        // A zero size, as an unbounded measure pass may give, falls back to the parent's laid-out
        // width, then to the screen width.
        if (visible == 0) {
            visible = (parent as? View)?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        }
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Example: 1080 px shared by 10 bars at density 3 gives max(120, 108) = 120 px each, so
        // the row measures 1200 px and scrolls; maxOf(1, …) keeps an empty row from dividing by
        // zero.
        val barWidth = maxOf((40 * resources.displayMetrics.density).toInt(), visible / maxOf(1, bars.size))
        bars.forEach {
            it.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
        setMeasuredDimension(maxOf(visible, barWidth * bars.size), height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // In RTL x starts at the row's right edge (r - l) and moves left before each bar is
        // placed; in LTR it starts at 0 and moves right after each bar.
        var x = if (rtl) r - l else 0
        for (i in 0 until childCount) {
            val bar = getChildAt(i)
            if (bar.visibility == View.GONE) continue
            val w = bar.measuredWidth
            if (rtl) x -= w
            bar.layout(x, 0, x + w, bar.measuredHeight)
            if (!rtl) x += w
        }
    }
}
