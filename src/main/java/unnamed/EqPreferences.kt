/*
 * Reads and writes each engine setting under its own key in the default shared preferences. Every
 * write uses apply(), so it is saved asynchronously, while getters in the same process see the new
 * value at once. Band levels are stored as one comma-joined string. The bass and virtualizer
 * switches default to on, the equalizer switch to off. ReverbPrefs returns the same reverb value
 * narrowed to a Short.
 */
package unnamed

import android.content.Context
import android.preference.PreferenceManager

/** The engine's saved state in the default preferences; ReverbPrefs reads the same reverb key. */
object EqPreferences {
    const val KEY_ENABLED = "eq_enabled"
    const val KEY_BANDS = "eq_band_levels"
    const val KEY_REVERB = "eq_reverb_preset"
    const val KEY_BASS = "eq_bass_level"
    const val KEY_VIRTUALIZER = "eq_virtualizer_level"
    const val KEY_BASS_ENABLED = "eq_bass_enabled"
    const val KEY_VIRTUALIZER_ENABLED = "eq_virtualizer_enabled"

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    @JvmStatic
    fun isEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_ENABLED, false)

    @JvmStatic
    fun saveEnabled(context: Context, enabled: Boolean) = prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply()

    @JvmStatic
    fun getBandLevels(context: Context, count: Int): IntArray {
        // Until levels are saved, the engine starts from the preset the Equalizer tab shows.
        val saved = prefs(context).getString(KEY_BANDS, null)?.split(',')?.mapNotNull { it.trim().toIntOrNull() }
            ?: PresetRepository(context).getAll().getOrNull(SettingsUtils.getPresetIndex(context))?.levels?.toList()
        // The result always has count entries: a short list is padded with 0 and a long one is
        // cut, so saved [100, 200] with count 5 gives [100, 200, 0, 0, 0].
        return IntArray(count) { saved?.getOrNull(it) ?: 0 }
    }

    @JvmStatic
    fun saveBandLevels(context: Context, levels: IntArray?) =
        prefs(context).edit().putString(KEY_BANDS, levels?.joinToString(",") ?: "").apply()

    @JvmStatic
    fun getReverbPreset(context: Context): Int = prefs(context).getInt(KEY_REVERB, 0)

    @JvmStatic
    fun saveReverbPreset(context: Context, preset: Int) = prefs(context).edit().putInt(KEY_REVERB, preset).apply()

    @JvmStatic
    fun getBassLevel(context: Context): Int = prefs(context).getInt(KEY_BASS, 0)

    @JvmStatic
    fun saveBassLevel(context: Context, level: Int) = prefs(context).edit().putInt(KEY_BASS, level).apply()

    @JvmStatic
    fun getVirtualizerLevel(context: Context): Int = prefs(context).getInt(KEY_VIRTUALIZER, 0)

    @JvmStatic
    fun saveVirtualizerLevel(context: Context, level: Int) = prefs(context).edit().putInt(KEY_VIRTUALIZER, level).apply()

    @JvmStatic
    fun isBassEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_BASS_ENABLED, true)

    @JvmStatic
    fun saveBassEnabled(context: Context, enabled: Boolean) = prefs(context).edit().putBoolean(KEY_BASS_ENABLED, enabled).apply()

    @JvmStatic
    fun isVirtualizerEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_VIRTUALIZER_ENABLED, true)

    @JvmStatic
    fun saveVirtualizerEnabled(context: Context, enabled: Boolean) =
        prefs(context).edit().putBoolean(KEY_VIRTUALIZER_ENABLED, enabled).apply()
}

object ReverbPrefs {
    @JvmStatic
    fun getReverbPreset(context: Context): Short = EqPreferences.getReverbPreset(context).toShort()
}
