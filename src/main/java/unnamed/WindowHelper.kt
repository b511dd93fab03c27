package unnamed

import android.app.Activity
import android.media.AudioManager
import android.view.WindowManager

/** Window set-up of the kx screens: volume keys adjust the music, optionally full screen. */
object WindowHelper {
    @JvmStatic
    fun setup(activity: Activity) = configure(activity, false)

    @JvmStatic
    fun configure(activity: Activity, fullscreen: Boolean) {
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
        if (fullscreen) activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
