package unnamed

import android.os.Handler
import android.os.Looper

/** The drawer menu's view of the host. */
interface MenuCallback : EqualizerCallback, PromotionCallback {
    /** The band option is stored right after this call, so the equalizer reloads on the next loop. */
    fun onOptionClick() {
        Handler(Looper.getMainLooper()).post { refreshEqualizer() }
    }
    fun onVibrationChanged(enabled: Boolean) = setVibrationEnabled(enabled)
}
