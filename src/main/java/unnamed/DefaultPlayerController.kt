/*
 * Launches a music player from an Activity. openNowPlaying first tries the package saved under
 * PlayerReceiver.LAST_PLAYER_KEY in "setting_preference", then falls back to openPlayer, which
 * asks the system for its music app through a main selector intent.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

/** Opens the music player: the one that last reported a track, or the default music app. */
class DefaultPlayerController(private val activity: Activity, val mode: Int) {
    fun openNowPlaying() {
        val pkg = activity.getSharedPreferences("setting_preference", Context.MODE_PRIVATE)
            .getString(PlayerReceiver.LAST_PLAYER_KEY, null)
        val launch = pkg?.let { activity.packageManager.getLaunchIntentForPackage(it) }
        // Falls back when no player was saved, the saved package has no launch intent, or starting
        // it failed.
        if (launch == null || !start(launch)) openPlayer()
    }

    fun openPlayer() {
        start(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC))
    }

    /**
     * Returns false only for ActivityNotFoundException; NEW_TASK is added before starting.
     */
    private fun start(intent: Intent): Boolean = try {
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}
