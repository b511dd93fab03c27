package unnamed

import android.app.Application
import android.os.Build
import android.preference.PreferenceManager

/** App-wide start-up, run once (the Application, MainActivity and the widget list service call it). */
class AppInitializer private constructor() {
    @Volatile
    private var done = false

    fun init() {
        if (done) return
        val context = AppHolder.getContext() ?: return
        done = true
        val ten = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_changed_ten", true)
        TenBandConfig.getInstance().setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ten)
        DebugLog.debug("AppInitializer.init ten=$ten")
    }

    companion object {
        private val instance = AppInitializer()

        @JvmStatic
        fun getInstance(): AppInitializer = instance

        fun init() = instance.init()
    }
}

object StartUp {
    @JvmStatic
    fun init() = AppInitializer.init()
}

/** Makes the application's context reachable through AppHolder before anything else runs. */
object BaseContextInstaller {
    @JvmStatic
    fun install(app: Application) = AppHolder.install(app)
}
