package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/** Registers a receiver for the player's meta-changed, play-state and track-cleared broadcasts. */
class PlaybackReceiverRegistrar {
    private var registered = false

    fun register(context: Context, receiver: BroadcastReceiver) {
        val filter = IntentFilter()
        filter.addAction(MusicActions.metaChangedAction(context))
        filter.addAction(MusicActions.playStateChangedAction(context))
        filter.addAction(MusicActions.trackClearedAction(context))
        context.registerReceiver(receiver, filter)
        registered = true
    }

    fun unregister(context: Context, receiver: BroadcastReceiver) {
        if (!registered) return
        registered = false
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
}
