/*
 * Opens the privacy screen or a store page for this app or its paid version; a null context does
 * nothing. Store pages open in the store app and fall back to the web page when no app handles the
 * store URI.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import net.fenvaro.android.xmlparser.PrivacyActivity

/** Targets of the drawer's items. */
object MenuActions {
    /** Store page of the paid version. */
    @JvmStatic
    fun openPurchase(activity: Activity) = openStorePage(activity, "music.bassbooster.equalizer.pay")

    /** The privacy policy screen. */
    @JvmStatic
    fun openFeature(context: Context?) {
        context?.startActivity(IntentFactory.create(context, PrivacyActivity::class.java))
    }

    /** This app's store page (rating). */
    @JvmStatic
    fun openPage(context: Context?) {
        context?.let { openStorePage(it, it.packageName) }
    }

    private fun openStorePage(context: Context, pkg: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
        // Starting an activity from a context that is not an Activity needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The same intent, flags kept, gets the web address in place of the store URI.
            context.startActivity(intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=$pkg")))
        }
    }
}
