package unnamed

import android.content.Context
import android.media.audiofx.LoudnessEnhancer
import android.preference.PreferenceManager

/**
 * The volume boost: a LoudnessEnhancer on the service's audio session. The gain is in slider units
 * 0..VolumePrefs.getMax() (= 0..100 % boost), applied as up to +15 dB.
 */
class VolumeSettings {
    private var enhancer: LoudnessEnhancer? = null
    private var session = 0
    private var enabled = false
    private var gain = 0

    fun init(enabled: Boolean, gain: Int, audioSession: Int) {
        session = audioSession
        this.gain = gain
        setEnabled(enabled)
    }

    /** Applies the boost again (after the equalizer's level range or the audio route changed). */
    fun update(bandLevelRange: Int, enabled: Boolean) {
        DebugLog.debug("volume boost update range=$bandLevelRange")
        setEnabled(enabled)
    }

    fun isEnabled(): Boolean = enabled

    fun getGain(): Int = gain

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        try {
            if (enabled && enhancer == null) enhancer = LoudnessEnhancer(session)
            enhancer?.let {
                it.setTargetGain(gain * 1500 / VolumePrefs.getMax())
                it.enabled = enabled
            }
        } catch (e: Throwable) {
            DebugLog.error(e)
        }
    }

    fun setGain(gain: Int) {
        this.gain = gain.coerceIn(0, VolumePrefs.getMax())
        setEnabled(enabled)
    }

    fun release() {
        try {
            enhancer?.release()
        } catch (e: Throwable) {
            DebugLog.error(e)
        }
        enhancer = null
    }

    /** The saved boost switch and value; the value is the Kotlin volume page's boost too. */
    object VolumePrefs {
        private const val KEY_ENABLED = "volume_boost_enabled"

        @JvmStatic
        fun isEnabled(context: Context): Boolean =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ENABLED, false)

        @JvmStatic
        fun setEnabled(context: Context, enabled: Boolean) =
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_ENABLED, enabled).apply()

        @JvmStatic
        fun getValue(context: Context): Int = unnamed.VolumePrefs.loadBoostPercent(context)

        @JvmStatic
        fun setValue(context: Context, value: Int) {
            unnamed.VolumePrefs.saveBoostPercent(context, value)
        }

        @JvmStatic
        fun getGain(context: Context): Int = getValue(context)

        @JvmStatic
        fun getMax(): Int = 1000

        @JvmStatic
        fun getMaxValue(): Int = getMax()
    }
}
