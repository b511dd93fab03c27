package unnamed

import android.app.Activity
import android.content.Intent
import android.media.AudioManager

/**
 * The kx screens' player panel: toggles and skips through media keys, and opens or picks a music
 * player. With [startPlayback], opening a player while nothing plays also starts playback.
 */
class PlaybackController(private val activity: Activity, private val mode: Int, private val startPlayback: Boolean) {
    fun togglePlayback() = ButtonActions.togglePlayPause(activity)

    fun next() = ButtonActions.next(activity)

    fun openPlayer() {
        if (!start(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC))) {
            choosePlayer()
        }
        val audio = activity.getSystemService(Activity.AUDIO_SERVICE) as AudioManager
        if (startPlayback && mode == 1 && !audio.isMusicActive) togglePlayback()
    }

    fun choosePlayer() {
        start(Intent.createChooser(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC), null))
    }

    private fun start(intent: Intent): Boolean = try {
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: Exception) {
        DebugLog.error(e)
        false
    }
}
