package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri

object RateUtils {
    /** Opens this app's store page for rating: the market app if one is there, else the web page. */
    @JvmStatic
    fun rate(activity: Activity) {
        val id = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: Exception) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }
}
