package unnamed

import android.app.Activity
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.AdView
import music.bassbooster.equalizer.R

/** The kx screens' ads: this build shows none, and removing ads cannot be bought here. */
object AdManager {
    private var initialized = false

    @JvmStatic
    fun getInstance(): AdManager = this

    fun isInitialized(): Boolean = initialized

    fun init(activity: Activity, count: Int, testMode: Boolean) {
        initialized = true
    }

    /** No banner is loaded; the caller keeps an empty container. */
    fun loadBanner(activity: Activity, container: LinearLayout): AdView? = null

    fun createAdView(activity: Activity, container: LinearLayout): AdView? = loadBanner(activity, container)

    /** Returns false: no interstitial is shown, so the caller goes on at once. */
    fun showInterstitial(callback: AdCallback?): Boolean = false

    fun refreshAds() {}

    /** Tells the user that ads cannot be removed in this build; callback.onAdsRemoved never runs. */
    fun showRemoveAdsDialog(activity: Activity, callback: AdCallback?) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity).setMessage(R.string.remove_ads_unavailable)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    internal fun release() {
        initialized = false
    }
}
