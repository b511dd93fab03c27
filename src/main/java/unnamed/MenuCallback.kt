package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper

/** The drawer menu's view of the host. */
interface MenuCallback : EqualizerCallback, PromotionCallback {
    /**
     * The band option is stored right after this call, so the presets (sized to the band count)
     * and the equalizer reload on the next loop.
     */
    fun onOptionClick() {
        Handler(Looper.getMainLooper()).post {
            EqualizerThemeManager.initPresets(this as? Context)
            refreshEqualizer()
        }
    }
    fun onVibrationChanged(enabled: Boolean) = setVibrationEnabled(enabled)
}
