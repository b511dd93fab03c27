package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View

object WindowUtils {
    /** With [translucent], content is laid out under a transparent status bar. */
    fun setup(activity: Activity, translucent: Boolean) {
        if (!translucent) return
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        activity.window.statusBarColor = Color.TRANSPARENT
    }
}
