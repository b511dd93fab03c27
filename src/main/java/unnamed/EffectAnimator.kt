/*
 * Keeps one shared pulsing animator for the edge-light view. setup paints the gradient and then
 * calls setPlaying, which calls release first on every call, so only one animator runs at a time.
 * The object holds that animator, and through it the view, until release or the next setPlaying.
 */
package unnamed

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View

/** The edge-light bar: painted in the marquee colours, pulsing while music plays. */
object EffectAnimator {
    private var animator: ObjectAnimator? = null

    fun setup(activity: Activity, view: View, playing: Boolean) {
        val colors = listOf("startColor", "middleColor", "endColor")
            .mapNotNull { (MarqueeConfig.get(it) as? ColorStateList)?.defaultColor }
        // A gradient needs at least two colours; with fewer, the view keeps its current
        // background.
        if (colors.size >= 2) {
            view.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors.toIntArray())
        }
        setPlaying(activity, view, playing)
    }

    fun setPlaying(activity: Activity, view: View, playing: Boolean) {
        release()
        if (!playing || activity.isFinishing) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        // Fades between full and 30% opacity, 1.2 s each way, until cancelled.
        animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.3f).apply {
            duration = 1200L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    fun release() {
        animator?.cancel()
        animator = null
    }
}
