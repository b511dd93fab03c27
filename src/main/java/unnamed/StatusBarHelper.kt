package unnamed

import android.content.Context
import android.content.Intent
import android.view.View

class StatusBarHelper {
    companion object {
        /** Closes the notification shade (allowed for apps targeting SDK 30). */
        @JvmStatic
        fun collapse(context: Context) {
            try {
                @Suppress("DEPRECATION")
                context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            } catch (e: Exception) {
                DebugLog.error(e)
            }
        }

        /** Gives the view the height of the status bar, so content below it is not covered. */
        @JvmStatic
        fun fitStatusBar(context: Context?, view: View?) {
            if (context == null || view == null) return
            val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            val height = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
            view.layoutParams?.let {
                it.height = height
                view.layoutParams = it
            }
        }
    }
}
