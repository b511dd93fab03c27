/*
 * Sends media key presses through AudioManager, which passes them on to the active media session.
 * The nested ButtonHandler gives Java callers static forwarders.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import android.view.KeyEvent

/** Drives the music player that holds the media session by sending it media keys. */
class ButtonActions {
    companion object {
        fun previous(context: Context) = send(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        fun next(context: Context) = send(context, KeyEvent.KEYCODE_MEDIA_NEXT)
        fun stop(context: Context) = send(context, KeyEvent.KEYCODE_MEDIA_STOP)
        fun togglePlayPause(context: Context) = send(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)

        private fun send(context: Context, code: Int) {
            val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val time = SystemClock.uptimeMillis()
            // A press is a down followed by an up with the same key code and timestamp and a
            // repeat count of 0.
            audio.dispatchMediaKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0))
            audio.dispatchMediaKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_UP, code, 0))
        }
    }

    /** AudioActivity's name for the same keys. */
    object ButtonHandler {
        /**
         * JvmStatic lets Java call these without going through INSTANCE.
         */
        @JvmStatic
        fun togglePlayPause(context: Context) = Companion.togglePlayPause(context)
        @JvmStatic
        fun previous(context: Context) = Companion.previous(context)
        @JvmStatic
        fun next(context: Context) = Companion.next(context)
    }
}
