/*
 * Sends each action as a key-down then a key-up through AudioManager; without an audio service it
 * does nothing.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.view.KeyEvent

/** Sends media-key presses to the player that owns the media session. */
object MediaKeySender {
    fun playPause(context: Context) = send(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
    fun next(context: Context) = send(context, KeyEvent.KEYCODE_MEDIA_NEXT)
    fun previous(context: Context) = send(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS)

    private fun send(context: Context, code: Int) {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        // Down then up make one full press of the key.
        am.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        am.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }
}
