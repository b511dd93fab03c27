package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.xmlpull.v1.XmlPullParser

/**
 * Screen helpers of the kx generation: the promo tile (apps listed in an asset such as
 * MediaAppList.xml, `<app name=".." package=".."/>`), the ad-free state, exit and share.
 */
object ActivityUtils {
    /** Whether ads were paid away: never in this build; only a test sets it. */
    @JvmStatic
    var paid = false

    private var appInfos = ArrayList<AppInfo>()
    private var loaded = false
    private var listener: AppInfoListener? = null
    private var promoIndex = 0

    @JvmStatic
    fun isAdFree(context: Context): Boolean = paid

    @JvmStatic
    fun shouldHideAds(context: Context): Boolean = isAdFree(context)

    @JvmStatic
    fun hasProVersion(): Boolean = paid

    /** Reads the promo list from the assets (a missing asset gives an empty list). */
    @JvmStatic
    fun loadAppList(activity: Activity, path: String) {
        val list = ArrayList<AppInfo>()
        try {
            activity.assets.open(path.removePrefix("/")).use { input ->
                val parser = android.util.Xml.newPullParser()
                parser.setInput(input, null)
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    val pkg = parser.takeIf { it.eventType == XmlPullParser.START_TAG }?.getAttributeValue(null, "package")
                    if (pkg != null && pkg != activity.packageName) list.add(AppInfo(parser.getAttributeValue(null, "name") ?: pkg, pkg))
                }
            }
        } catch (e: Exception) {
            DebugLog.debug("no app list $path")
        }
        appInfos = list
        loaded = true
        listener?.onAppInfoLoaded(list)
    }

    @JvmStatic
    fun setAppInfoListener(activity: Activity, listener: AppInfoListener?) {
        this.listener = listener
        if (loaded) listener?.onAppInfoLoaded(appInfos)
    }

    @JvmStatic
    fun setAppInfos(infos: ArrayList<AppInfo>) {
        appInfos = infos
    }

    /** Starts the promo rotation again from the first app. */
    @JvmStatic
    fun refreshPromo(activity: Activity) {
        promoIndex = 0
    }

    /** Shows the next listed app in the tile (hidden when the list is empty); a tap opens it or its store page. */
    @JvmStatic
    fun updatePromo(activity: Activity, view: View?, image: ImageView?, text: TextView?) {
        view ?: return
        if (appInfos.isEmpty()) {
            view.visibility = View.GONE
            return
        }
        val info = appInfos[promoIndex++ % appInfos.size]
        text?.text = info.name
        try {
            image?.setImageDrawable(activity.packageManager.getApplicationIcon(info.packageName))
        } catch (e: Exception) {
            image?.setImageResource(android.R.drawable.sym_def_app_icon)
        }
        view.visibility = View.VISIBLE
        view.setOnClickListener {
            val launch = activity.packageManager.getLaunchIntentForPackage(info.packageName)
            try {
                activity.startActivity(launch ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.packageName)))
            } catch (e: Exception) {
                DebugLog.error(e)
            }
        }
    }

    @JvmStatic
    fun exit(activity: Activity) = activity.finish()

    @JvmStatic
    fun handleExit(activity: Activity) = exit(activity)

    @JvmStatic
    fun onBackPressed(activity: Activity) = exit(activity)

    /** Shares the app's store link. */
    @JvmStatic
    fun share(activity: Activity) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.packageName)
        try {
            activity.startActivity(Intent.createChooser(send, null))
        } catch (e: Exception) {
            DebugLog.error(e)
        }
    }

    // The promo and ad requests have no results to handle in this build.
    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {}

    @JvmStatic
    fun onStart(activity: Activity) {}

    @JvmStatic
    fun release() {
        listener = null
    }
}
