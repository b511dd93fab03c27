package unnamed

import android.content.Context

/** The app's own player-state actions (package name + suffix); players' broadcasts are passed on under these. */
object MusicActions {
    @JvmStatic
    fun metaChangedAction(context: Context): String = context.packageName + ".metachanged"

    @JvmStatic
    fun playStateChangedAction(context: Context): String = context.packageName + ".playstatechanged"

    @JvmStatic
    fun trackClearedAction(context: Context): String = context.packageName + ".trackcleared"
}

/** The kx names of MusicActions. */
class PlaybackActions {
    object PlaybackActionNames {
        /** Sent by a starting EQService so that an older running instance closes. */
        @JvmStatic
        fun getExitAction(): String = "music.bassbooster.equalizer.close_other_eq_service"

        @JvmStatic
        fun getPlayStateAction(context: Context): String = MusicActions.playStateChangedAction(context)

        @JvmStatic
        fun getMetaChangedAction(context: Context): String = MusicActions.metaChangedAction(context)

        @JvmStatic
        fun getPlayStateChangedAction(context: Context): String = MusicActions.playStateChangedAction(context)

        @JvmStatic
        fun getTrackClearedAction(context: Context): String = MusicActions.trackClearedAction(context)
    }

    companion object {
        @JvmStatic
        fun getMetaChangedAction(context: Context): String = MusicActions.metaChangedAction(context)

        @JvmStatic
        fun getPlayStateChangedAction(context: Context): String = MusicActions.playStateChangedAction(context)

        @JvmStatic
        fun getTrackClearedAction(context: Context): String = MusicActions.trackClearedAction(context)
    }
}
