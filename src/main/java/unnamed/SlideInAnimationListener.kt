/*
 * Chains a slide-in after another animation: when that animation ends, the fragment's seek-bar
 * container is moved horizontally into place, using the scroll view's current width as the
 * distance.
 */
package unnamed

import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import com.fenvaro.eqlibrary.view.EqScrollView

/**
 * 动画结束后，让容器按布局方向从侧边平移滑入；
 */
class SlideInAnimationListener(
    private val view: EqScrollView,
    private val fragment: EqualizerFragment
) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        // Starts one view-width outside: +width under RTL, -width otherwise; e.g. width 300 in LTR
        // moves from -300f to 0f over three seconds.
        val translateAnimation = TranslateAnimation(
            if (RtlUtils.isRtl()) view.width.toFloat() else -view.width.toFloat(), 0f, 0f, 0f
        )
        translateAnimation.duration = 3000L
        translateAnimation.fillAfter = true
        translateAnimation.interpolator = DecelerateInterpolator()
        fragment.binding.seekBarContainer.startAnimation(translateAnimation)
    }

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
