package unnamed

import android.app.Activity
import androidx.core.content.ContextCompat

object StatusBarUtils {
    /** Paints the status bar with the colour resource [colorRes]. */
    fun apply(activity: Activity, colorRes: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }
}
