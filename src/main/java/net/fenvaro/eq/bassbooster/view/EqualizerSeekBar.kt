/*
 * Draws one equalizer band as a vertical track whose fill runs from the centre line to a round
 * thumb, with the gain above and the band's frequency below. The stored level and the drawn level
 * are kept apart: setLevel, applyLevel and restoreLevel all end in restoreLevel, which clamps the
 * level and then animates the drawn value towards it or sets it at once. Vertical drags become new
 * levels measured from where the finger went down and are reported with fromUser true.
 */
package net.fenvaro.eq.bassbooster.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.content.ContextCompat
import unnamed.BandInfo
import unnamed.ThemeColors
import kotlin.math.abs

/**
 * Vertical bar of one equalizer band (its index is the view's tag). The level is in millibels,
 * [MIN_LEVEL]..[MAX_LEVEL]; the listener hears only the user's drags.
 */
class EqualizerSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Start is reported on each accepted press and stop on release or cancel; a press while
     * disabled gets only onDisabledTouch.
     */
    interface OnSeekBarChangeListener {
        fun onProgressChanged(progress: Int, fromUser: Boolean)
        fun onDisabledTouch()
        fun onStopTrackingTouch()
        fun onStartTrackingTouch()
    }

    /**
     * Target level, always clamped; the dB text is drawn from it, so the text shows the new value
     * while the thumb is still sliding.
     */
    var level = 0
        private set
    /**
     * Level currently drawn; it trails level during an animation and equals it otherwise.
     */
    private var shownLevel = 0f
    private var eqEnabled = true
    private var primaryColor = Color.DKGRAY
    private var accentColor = Color.rgb(0x21, 0x96, 0xF3)
    private var secondaryColor = Color.LTGRAY
    private var listener: OnSeekBarChangeListener? = null
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density
    private var downX = 0f
    private var downY = 0f
    /**
     * Finger position and level at ACTION_DOWN; each move is measured from these, so the bar does
     * not jump to the touch point.
     */
    private var downLevel = 0
    private var dragging = false

    fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        listener = l
    }

    fun setLevel(level: Int, animate: Boolean) = applyLevel(level, animate, false)

    fun applyLevel(level: Int, animate: Boolean, notify: Boolean) = restoreLevel(level, animate, notify, true)

    /** Moves the bar to [level]; [notify] also reports it as a non-user change, [redraw] repaints at once. */
    fun restoreLevel(level: Int, animate: Boolean, notify: Boolean, redraw: Boolean) {
        this.level = level.coerceIn(MIN_LEVEL, MAX_LEVEL)
        // Cancelling first stops an older animation from writing shownLevel after the new target
        // is set; the new one starts from the drawn value, so an interrupted slide goes on
        // smoothly.
        animator?.cancel()
        // A detached view gets no animation frames, so its value is set directly.
        if (animate && isAttachedToWindow) {
            animator = ValueAnimator.ofFloat(shownLevel, this.level.toFloat()).setDuration(250).apply {
                addUpdateListener { shownLevel = it.animatedValue as Float; invalidate() }
                start()
            }
        } else {
            shownLevel = this.level.toFloat()
            if (redraw) invalidate()
        }
        if (notify) listener?.onProgressChanged(this.level, false)
    }

    /** Track, fill/thumb and text colours. */
    fun setColors(primary: Int, accent: Int, secondary: Int) {
        primaryColor = primary
        accentColor = accent
        secondaryColor = secondary
        invalidate()
    }

    /** Colours from [theme]; while not [enabled] the bar is grey and touches only report [OnSeekBarChangeListener.onDisabledTouch]. */
    fun applyTheme(theme: ThemeColors, enabled: Boolean) {
        setColors(
            ContextCompat.getColor(context, theme.primaryColorRes()),
            ContextCompat.getColor(context, theme.accentColorRes()),
            ContextCompat.getColor(context, theme.secondaryColorRes())
        )
        eqEnabled = enabled
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!eqEnabled) {
                    listener?.onDisabledTouch()
                    // Returning false on the down event means this view receives no further events
                    // of the gesture.
                    return false
                }
                downX = event.x
                downY = event.y
                downLevel = level
                dragging = false
                listener?.onStartTrackingTouch()
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.y - downY
                // Dragging starts only when vertical travel exceeds both the touch slop and the
                // horizontal travel, so sideways swipes stay with the parent; after that the
                // parent may not intercept the gesture.
                if (!dragging && abs(dy) > ViewConfiguration.get(context).scaledTouchSlop && abs(dy) > abs(event.x - downX)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                val trackHeight = height - 2 * textSpace()
                if (dragging && trackHeight > 0) {
                    // The track height spans all 3000 millibels: on a 300 px track, a finger 30 px
                    // above its start (dy = -30) turns 0 into 300 (+3.0 dB). toInt truncates
                    // toward zero.
                    val newLevel = (downLevel - dy * (MAX_LEVEL - MIN_LEVEL) / trackHeight).toInt().coerceIn(MIN_LEVEL, MAX_LEVEL)
                    // Only real changes are reported, so holding still during a drag sends
                    // nothing.
                    if (newLevel != level) {
                        restoreLevel(newLevel, false, false, true)
                        listener?.onProgressChanged(level, true)
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                listener?.onStopTrackingTouch()
            }
        }
        return true
    }

    /**
     * Space kept free above and below the track for the two labels.
     */
    private fun textSpace() = 24 * density

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val top = textSpace()
        val bottom = height - textSpace()
        val zeroY = (top + bottom) / 2
        // Zero sits mid-track and MAX_LEVEL at the top: 750 on a 200 px track puts the thumb 50 px
        // above the centre.
        val y = zeroY - shownLevel / MAX_LEVEL * (bottom - top) / 2
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = 4 * density
        paint.color = primaryColor
        canvas.drawLine(cx, top, cx, bottom, paint)
        paint.color = if (eqEnabled) accentColor else secondaryColor
        canvas.drawLine(cx, zeroY, cx, y, paint)
        canvas.drawCircle(cx, y, 9 * density, paint)
        paint.color = secondaryColor
        // Narrow bars get smaller text; a 40 px wide bar gets 10 px text.
        paint.textSize = minOf(11 * density, width / 4f)
        paint.textAlign = Paint.Align.CENTER
        // For example, 1200 prints as "+12.0dB" and -350 as "-3.5dB".
        canvas.drawText("%+.1fdB".format(level / 100f), cx, top - 8 * density, paint)
        canvas.drawText(frequencyLabel(), cx, height - 6 * density, paint)
    }

    private fun frequencyLabel(): String {
        val band = tag as? Int ?: return ""
        // Ten or more bands select the ten-band table, otherwise the five-band one; an index
        // outside the table gives 0.
        val hz = if (BandInfo.bandCount() >= 10) TEN_BANDS.getOrElse(band) { 0 } else FIVE_BANDS.getOrElse(band) { 0 }
        // Integer division drops the remainder: 14000 shows "14k" and 3600 "3k".
        return if (hz >= 1000) "${hz / 1000}k" else "$hz"
    }

    companion object {
        const val MIN_LEVEL = -1500
        const val MAX_LEVEL = 1500
        private val FIVE_BANDS = intArrayOf(60, 230, 910, 3600, 14000)
        private val TEN_BANDS = intArrayOf(31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)
    }
}
