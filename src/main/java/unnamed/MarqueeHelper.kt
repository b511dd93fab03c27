package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import com.fenvaro.marquee.MarqueeSweepGradientView
import com.fenvaro.marquee.ui.MarqueeSettings2Activity

/** Turns the edge lights of a kx screen on and off; they light only while the user has them switched on. */
object MarqueeHelper {
    fun interface BackPressedCallback {
        fun onBackPressed()
    }

    @JvmStatic
    fun setMarqueeEnabled(activity: Activity, views: Array<MarqueeSweepGradientView?>, on: Boolean, preview: Boolean) {
        val lit = on && MarqueeSettings2Activity.isMarqueeEnabled(activity)
        for (view in views) {
            view ?: continue
            if (lit) view.start() else view.stop()
            view.visibility = if (lit) View.VISIBLE else View.INVISIBLE
        }
    }

    /** Switches the lights off and lets the screen go on with its back action. */
    @JvmStatic
    fun onBackPressed(activity: Activity, view: MarqueeSweepGradientView?, callback: BackPressedCallback) {
        view?.stop()
        callback.onBackPressed()
    }

    /** Stores the user's edge-light choice (the key MarqueeSettings2Activity reads). */
    @JvmStatic
    fun setUserEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences("marquee_settings", Context.MODE_PRIVATE).edit().putBoolean("marquee_enabled", enabled).apply()
    }

    // Nothing of the marquee library's own requests is pending in this build.
    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int) {}
}
