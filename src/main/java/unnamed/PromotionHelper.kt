package unnamed

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.umeng.analytics.MobclickAgent

/** Drawer promotions; no promotion source is built in, so the promotion row stays hidden. */
object PromotionHelper {
    /** Nothing to reload: there is no promotion source. */
    @JvmStatic
    fun onActivityResume(activity: Activity) {}

    @JvmStatic
    fun reportEvent(activity: Activity, event: String) {
        MobclickAgent.onEvent(activity, event)
    }

    /** The hidden extra item: the store page of this app (updates). */
    @JvmStatic
    fun openExtra(activity: Activity) = MenuActions.openPage(activity)

    @JvmStatic
    fun showPromotion(activity: Activity?, layout: View?, icon: ImageView?, info: TextView?) {
        layout?.visibility = View.GONE
    }
}
