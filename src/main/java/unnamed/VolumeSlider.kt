package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/** Horizontal volume slider: the left half is system volume (0..100 %), the right half boost (100..200 %). */
class VolumeSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var maxValue = 1000
    private var progress = 0
    private var enable = true
    private var listener: PercentChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 10 * resources.displayMetrics.density

    val percent: Int get() = (progress * 200f / maxValue).roundToInt()

    fun setProgress(value: Int) {
        progress = value.coerceIn(0, maxValue)
        invalidate()
    }

    fun setOnPercentChangeListener(l: PercentChangeListener?) { listener = l }

    fun setEnable(enable: Boolean) {
        this.enable = enable
        invalidate()
    }

    fun refresh() = invalidate()

    /** At full system volume the slider shows at least 100 %. */
    fun updateMaxState() = setProgress(maxOf(progress, maxValue / 2))

    /** Drops any boost: back to at most 100 %. */
    fun reset() = setProgress(minOf(progress, maxValue / 2))

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enable) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onTrackingStarted()
                track(event, false)
            }
            MotionEvent.ACTION_MOVE -> track(event, false)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                track(event, true)
                listener?.onTrackingStopped()
            }
        }
        return true
    }

    private fun track(event: MotionEvent, isFinal: Boolean) {
        val old = percent
        val span = width - 2 * radius
        if (span > 0) setProgress(((event.x - radius) / span * maxValue).toInt())
        if (isFinal || percent != old) {
            listener?.onPercentCommitted(percent, isFinal)
            listener?.onPercentChanged(percent)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        val span = width - 2 * radius
        val x = radius + span * progress / maxValue
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = radius / 2
        paint.color = Color.LTGRAY
        canvas.drawLine(radius, cy, width - radius, cy, paint)
        paint.color = if (!enable) Color.GRAY else if (percent > 100) 0xFFFF7043.toInt() else 0xFF2196F3.toInt()
        canvas.drawLine(radius, cy, x, cy, paint)
        canvas.drawCircle(radius + span / 2, cy, radius / 3, paint)
        canvas.drawCircle(x, cy, radius, paint)
    }
}
