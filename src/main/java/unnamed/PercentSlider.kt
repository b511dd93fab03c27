/*
 * Draws a track, a filled part and a round thumb for a value from 0 to MAX, moved by horizontal
 * drags. Touches report start, each whole-percent change and the final progress to one listener.
 * While disabled the slider ignores drags, draws gray and reports only a press. Example: progress
 * 555 gives percent 55.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** Horizontal strength slider: [progress] 0..[MAX] (an effect strength), [percent] = progress / 10. */
class PercentSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnPercentChangeListener {
        fun onPercentChanged(percent: Int, isEnable: Boolean)
        fun onDisabledTouched()
        fun onTouchStart()
        fun onTouchEnd(progress: Int)
    }

    /** Set from code: no listener call. */
    var progress = 0
        set(value) {
            // Values outside 0..MAX are clamped, so drags past either end stop at 0 or MAX.
            field = value.coerceIn(0, MAX)
            invalidate()
        }
    val percent get() = progress * 100 / MAX
    var isEnable = true
    private var listener: OnPercentChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    fun setOnPercentChangeListener(l: OnPercentChangeListener?) {
        listener = l
    }

    fun refreshSlider() = invalidate()

    fun resetToDefault() {
        progress = 0
    }

    private fun radius() = 10 * density

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnable) {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) listener?.onDisabledTouched()
            // Returning false on the down event means the rest of the gesture is not delivered
            // here.
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent, such as the pager, from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onTouchStart()
                moveTo(event.x)
            }
            MotionEvent.ACTION_MOVE -> moveTo(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onTouchEnd(progress)
        }
        return true
    }

    private fun moveTo(x: Float) {
        val track = width - 2 * radius()
        // Before layout, or when the view is narrower than two radii, there is no track to map
        // onto.
        if (track <= 0) return
        val old = percent
        // Example: width 220 px at density 1 gives radius 10 and track 200, so x = 110 maps to
        // progress 500, percent 50.
        progress = ((x - radius()) / track * MAX).toInt()
        // Fires only when the whole percent changes, not for every progress step within it.
        if (percent != old) listener?.onPercentChanged(percent, isEnable)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is three radii, 30 dp, unless the spec limits it; the width follows the spec.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((3 * radius()).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        val start = radius()
        val end = width - radius()
        // The reverse of moveTo's mapping: progress 250 on that 220 px view puts the thumb at x =
        // 60.
        val x = start + (end - start) * progress / MAX
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = 6 * density
        paint.color = Color.DKGRAY
        canvas.drawLine(start, cy, end, cy, paint)
        paint.color = if (isEnable) Color.rgb(0x21, 0x96, 0xF3) else Color.GRAY
        canvas.drawLine(start, cy, x, cy, paint)
        canvas.drawCircle(x, cy, radius(), paint)
    }

    companion object {
        const val MAX = 1000
    }
}
