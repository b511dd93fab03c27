/*
 * Registers one receiver for the stock music player's metadata and play-state broadcasts and for
 * the app's own three actions. A stock broadcast is re-sent inside the app under the app's
 * matching action with its extras. That copy comes back to the same receiver, which updates title,
 * artist and play state. Each broadcast reporting playback hands the controller's band level range
 * and override state to the registered listeners.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.widget.TextView

/**
 * Follows the music being played for EQService: passes the common players' broadcasts on as the
 * app's MusicActions, keeps the current title/artist/play state, and tells the service when the
 * effects need to be applied again.
 */
class MediaUtils(private val context: Context, private val controller: EqualizerController?) {
    fun interface OnBandLevelRangeListener {
        fun onBandLevelRange(bandLevelRange: Int)
    }

    fun interface OnOverrideListener {
        fun onOverride(overridden: Boolean)
    }

    /**
     * Either listener may stay null; reapply() then skips it.
     */
    private var bandLevelRangeListener: OnBandLevelRangeListener? = null
    private var overrideListener: OnOverrideListener? = null
    private var playing = false
    private var title: String? = null
    private var artist: String? = null
    /**
     * Keeps start() and stop() from registering or unregistering twice.
     */
    private var started = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            val action = intent.action ?: return
            val own = when (action) {
                PLAYER_META -> MusicActions.metaChangedAction(ctx)
                PLAYER_STATE -> MusicActions.playStateChangedAction(ctx)
                else -> null
            }
            if (own != null) {
                // Takes "playing", then "isPlaying", then the last known state; a broadcast with
                // only isPlaying=true gives true.
                val isPlaying = intent.getBooleanExtra("playing", intent.getBooleanExtra("isPlaying", playing))
                // setPackage keeps the copy inside this app; returning leaves the state update to
                // that copy.
                ctx.sendBroadcast(Intent(own).setPackage(ctx.packageName).putExtras(intent).putExtra("isPlaying", isPlaying))
                return
            }
            when (action) {
                MusicActions.metaChangedAction(ctx) -> {
                    // A missing track or artist extra keeps the previous value.
                    intent.getStringExtra("track")?.let { title = it }
                    artist = intent.getStringExtra("artist") ?: artist
                }
                MusicActions.playStateChangedAction(ctx) -> {
                    // A missing extra counts as stopped; every broadcast reporting playing
                    // reapplies.
                    playing = intent.getBooleanExtra("isPlaying", false)
                    if (playing) reapply()
                }
                MusicActions.trackClearedAction(ctx) -> {
                    title = null
                    artist = null
                    playing = false
                }
            }
        }
    }

    private fun reapply() {
        // Without a controller nothing is reported.
        val c = controller ?: return
        bandLevelRangeListener?.onBandLevelRange(c.getBandLevelRange())
        overrideListener?.onOverride(!c.hasControl())
    }

    fun start() {
        // started stays false if registering throws, so a later start() tries again.
        if (started) return
        val filter = IntentFilter()
        for (a in arrayOf(PLAYER_META, PLAYER_STATE, MusicActions.metaChangedAction(context),
                MusicActions.playStateChangedAction(context), MusicActions.trackClearedAction(context))) filter.addAction(a)
        try {
            context.registerReceiver(receiver, filter)
            started = true
        } catch (e: Exception) {
            DebugLog.error(e)
        }
    }

    fun stop() {
        if (!started) return
        // Cleared before unregistering, so even a failed unregister leaves the object ready for
        // start().
        started = false
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            DebugLog.error(e)
        }
    }

    fun isPlaying(): Boolean =
        playing || (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.isMusicActive == true

    /**
     * Returns 0 when there is no controller.
     */
    fun getAudioSessionId(): Int = controller?.audioSession ?: 0

    fun getTrackTitle(): String? = title

    fun getTrackArtist(): String? = artist

    fun setOnBandLevelRangeListener(listener: OnBandLevelRangeListener?) {
        bandLevelRangeListener = listener
    }

    fun setOnOverrideListener(listener: OnOverrideListener?) {
        overrideListener = listener
    }

    /** The kx screens' names for the track-info helper. */
    object TrackInfoHelper {
        /**
         * The names are fully qualified because this nested object shadows the top-level
         * TrackInfoHelper.
         */
        @JvmStatic
        fun updateFromIntent(intent: Intent, title: TextView, artist: TextView): Array<String?> =
            unnamed.TrackInfoHelper.update(intent, title, artist)

        /** The new title when the broadcast had one, else the current one. */
        @JvmStatic
        fun resolveTrackName(names: Array<String?>?, current: String?): String? =
            if (isValid(names)) names!![0] else current

        @JvmStatic
        fun isValid(names: Array<String?>?): Boolean = unnamed.TrackInfoHelper.isUpdated(names)

        @JvmStatic
        fun clearTrackInfo(title: TextView, artist: TextView) = unnamed.TrackInfoHelper.reset(title, artist)

        @JvmStatic
        fun showTrackInfo(title: TextView, titleText: String?, artist: TextView, artistText: String?) =
            unnamed.TrackInfoHelper.show(title, titleText, artist, artistText)
    }

    companion object {
        /**
         * The stock player's actions are fixed strings from outside the app, unlike the
         * package-based MusicActions.
         */
        private const val PLAYER_META = "com.android.music.metachanged"
        private const val PLAYER_STATE = "com.android.music.playstatechanged"
    }
}
