package unnamed

import android.content.Context
import android.preference.PreferenceManager

/** Whether EQService is running, kept in the default preferences. */
object ServiceState {
    private const val KEY = "eq_service_running"

    @JvmStatic
    fun setRunning(context: Context, running: Boolean) =
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, running).apply()

    @JvmStatic
    fun isRunning(context: Context): Boolean = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false)
}

/** Follows the service's life and on/off state. */
class EqStateTracker private constructor() {
    var isServiceRunning = false
        private set
    var isEnabled = false
        private set

    fun onServiceCreated(context: Context, enabled: Boolean) {
        isServiceRunning = true
        isEnabled = enabled
        DebugLog.debug("EQ service created, enabled=$enabled")
    }

    fun onEnabledChanged(context: Context, enabled: Boolean) {
        isEnabled = enabled
        DebugLog.debug("EQ enabled=$enabled")
    }

    /** The equalizer was switched off by another player's close request; the service keeps running. */
    fun onServiceClosed(context: Context, enabled: Boolean) {
        isEnabled = enabled
        DebugLog.debug("EQ closed, enabled=$enabled")
    }

    fun onServiceDestroyed(context: Context) {
        isServiceRunning = false
        DebugLog.debug("EQ service destroyed")
    }

    companion object {
        private val instance = EqStateTracker()

        @JvmStatic
        fun getInstance(): EqStateTracker = instance
    }
}
