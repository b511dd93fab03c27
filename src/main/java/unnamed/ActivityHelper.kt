package unnamed

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import com.fenvaro.marquee.MarqueeSmallCircleView
import com.fenvaro.marquee.MarqueeSweepGradientView
import net.fenvaro.eq.bassbooster.service.EQService

/** Screen-level helpers shared by the activities: edge-light views, back and close. */
object ActivityHelper {
    private var application: Application? = null

    fun interface BackPressCallback {
        fun onBackPressed()
    }

    @JvmStatic
    fun init(app: Application) {
        application = app
    }

    @JvmStatic
    fun release() {
        application = null
    }

    @JvmStatic
    fun clear() = release()

    /** Shows and runs the edge light while music plays; stops and hides it otherwise. */
    @JvmStatic
    fun updateMarquee(activity: Activity, view: MarqueeSweepGradientView?, playing: Boolean) {
        view ?: return
        if (activity.isFinishing) return
        if (playing) {
            view.visibility = View.VISIBLE
            view.start()
        } else {
            view.stop()
            view.visibility = View.GONE
        }
    }

    @JvmStatic
    fun attachMarquee(activity: Activity, view: MarqueeSmallCircleView?, show: Boolean) {
        view?.visibility = if (show && !activity.isFinishing) View.VISIBLE else View.GONE
    }

    /** Request 57 is the return from the edge-light settings; nothing else is handled here. */
    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int) {
        if (requestCode == 57) DebugLog.debug("marquee settings closed: " + activity.localClassName)
    }

    /** Back from a start screen: runs the exit path of the screen. */
    @JvmStatic
    fun onBackPressed(activity: Activity, marqueeShowing: Boolean, callback: BackPressCallback?) {
        DebugLog.debug("back, marquee showing=$marqueeShowing")
        if (callback != null) callback.onBackPressed() else activity.finish()
    }

    @JvmStatic
    fun handleBackPressed(activity: Activity, marqueeShowing: Boolean, callback: BackPressCallback?) =
        onBackPressed(activity, marqueeShowing, callback)

    /** The menu's close item: stops the equalizer service and closes the screen. */
    @JvmStatic
    fun close(activity: Activity) {
        try {
            activity.startService(Intent(activity, EQService::class.java).setAction(BroadcastActions.getInstance(activity).exitAction))
        } catch (e: Exception) {
            DebugLog.error(e)
        }
        activity.finish()
    }
}
