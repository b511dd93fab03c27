package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.audiofx.AudioEffect

/**
 * Registrations of the app: the audio-effect control session (so players know an equalizer works on
 * the session), receivers of the player broadcasts, and the names of the effect on/off broadcasts.
 */
class ReceiverRegistry {
    private var context: Context? = null

    val equalizerReceiver: String get() = actions().equalizerEnableAction
    val bassReceiver: String get() = actions().bassEnableAction
    val virtualizerReceiver: String get() = actions().virtualizerEnableAction

    private fun actions() = BroadcastActions.getInstance(context ?: AppHolder.getContext()!!)

    fun register(context: Context, audioSession: Int) = sendSession(context, audioSession, AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)

    fun unregister(context: Context, audioSession: Int) = sendSession(context, audioSession, AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)

    private fun sendSession(context: Context, audioSession: Int, action: String) {
        try {
            context.sendBroadcast(Intent(action)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSession)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.packageName)
                .putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC))
        } catch (e: Exception) {
            DebugLog.error(e)
        }
    }

    /** Registers a receiver for the player's meta-changed, play-state and track-cleared actions. */
    fun register(context: Context, receiver: BroadcastReceiver) {
        val filter = IntentFilter()
        filter.addAction(MusicActions.metaChangedAction(context))
        filter.addAction(MusicActions.playStateChangedAction(context))
        filter.addAction(MusicActions.trackClearedAction(context))
        try {
            context.registerReceiver(receiver, filter)
        } catch (e: Exception) {
            DebugLog.error(e)
        }
    }

    fun unregister(context: Context, receiver: BroadcastReceiver) {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            DebugLog.error(e)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ReceiverRegistry = ReceiverRegistry().also { it.context = context.applicationContext ?: context }
    }
}
