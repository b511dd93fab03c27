package unnamed

import android.app.Activity
import android.app.Application
import android.view.View
import music.bassbooster.equalizer.R

/** The gift list the promotion code hands over, and the main screen's back/exit step. */
object PromotionManager {
    val gifts = ArrayList<GiftItem>()

    fun setGifts(list: ArrayList<GiftItem>) {
        gifts.clear()
        gifts.addAll(list)
    }

    /** Shows the gift button only while there are gifts. */
    fun refreshGifts(activity: Activity) {
        activity.findViewById<View>(R.id.giftView)?.visibility = if (gifts.isEmpty()) View.GONE else View.VISIBLE
    }

    /** No dialog is ever queued in this app. */
    fun hasPendingDialog(): Boolean = false

    fun showPendingDialog(activity: Activity) {}

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {}

    /** Back on the main screen (drawer closed) leaves it. */
    fun onBackPressed(activity: Activity) = activity.finish()

    fun release(application: Application) = gifts.clear()
}
