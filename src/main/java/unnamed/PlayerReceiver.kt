package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Base of the receivers for one outside player's "<package>.metachanged" / ".playstatechanged"
 * broadcasts: remembers the player and passes the broadcast on as the app's own MusicActions.
 */
open class PlayerReceiver(val playerPackage: String, val playerName: String) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val forward = when {
            action.endsWith("metachanged") -> MusicActions.metaChangedAction(context)
            action.endsWith("playstatechanged") -> MusicActions.playStateChangedAction(context)
            else -> return
        }
        context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
            .putString(LAST_PLAYER_KEY, playerPackage).apply()
        val playing = intent.getBooleanExtra("playing", intent.getBooleanExtra("isPlaying", false))
        context.sendBroadcast(Intent(forward).setPackage(context.packageName).putExtras(intent).putExtra("isPlaying", playing))
    }

    companion object {
        const val LAST_PLAYER_KEY = "last_player_package"
    }
}
