package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

private fun Context.settings(): SharedPreferences = getSharedPreferences("setting_preference", Context.MODE_PRIVATE)

/** The app's theme index, the "system_theme" that MainActivity stores; an index past the built themes gives 0. */
fun getThemeIndex(context: Context): Int {
    val index = context.settings().getInt("system_theme", 0)
    val themes = EqualizerThemeManager.themes
    return if (themes.isEmpty() || index in themes.indices) index else 0
}

/** The equalizer page's saved state in "setting_preference"; strengths share the engine's keys. */
object SettingsUtils {
    private const val PRESET_INDEX = "preset_index"
    private const val CUSTOM = "is_custom_preset"
    private const val CUSTOM_LEVELS = "lib_equalizer_value"

    @JvmStatic
    fun savePresetIndex(context: Context, index: Int) = context.settings().edit().putInt(PRESET_INDEX, index).apply()

    @JvmStatic
    fun getPresetIndex(context: Context): Int = context.settings().getInt(PRESET_INDEX, 0)

    @JvmStatic
    fun loadPresetIndex(context: Context): Int = getPresetIndex(context)

    @JvmStatic
    fun isCustomPreset(context: Context): Boolean = context.settings().getBoolean(CUSTOM, false)

    @JvmStatic
    fun setCustomPreset(context: Context, custom: Boolean) = context.settings().edit().putBoolean(CUSTOM, custom).apply()

    /** The custom band levels (millibels), one per current band. */
    @JvmStatic
    fun getLibEqualizerValue(context: Context): IntArray {
        val saved = context.settings().getString(CUSTOM_LEVELS, null).orEmpty()
            .split(',').mapNotNull { it.trim().toIntOrNull() }.toIntArray()
        return PresetRepository.fit(saved, BandInfo.bandCount())
    }

    @JvmStatic
    fun setLibEqualizerValue(context: Context, levels: IntArray?) =
        context.settings().edit().putString(CUSTOM_LEVELS, levels?.joinToString(",").orEmpty()).apply()

    /** The 10-band option: the default preferences' "enable_changed_ten" that settings and the service use. */
    @JvmStatic
    fun isOptionEnabled(context: Context?): Boolean =
        context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_changed_ten", true)

    @JvmStatic
    fun loadBassStrength(context: Context?): Int = context?.let { EqPreferences.getBassLevel(it) } ?: 0

    @JvmStatic
    fun loadVirtualizerStrength(context: Context?): Int = context?.let { EqPreferences.getVirtualizerLevel(it) } ?: 0

    @JvmStatic
    fun saveBassStrength(context: Context?, strength: Int) {
        context?.let { EqPreferences.saveBassLevel(it, strength) }
    }

    @JvmStatic
    fun saveVirtualizerStrength(context: Context?, strength: Int) {
        context?.let { EqPreferences.saveVirtualizerLevel(it, strength) }
    }
}

object OptionSettings {
    @JvmStatic
    fun setEnabled(context: Context?, enabled: Boolean) {
        context ?: return
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_changed_ten", enabled).apply()
    }
}

/** Whether the presets widget highlights the selected row (off while the equalizer is off). */
object PreferenceStore {
    private var highlightOff = false

    @JvmStatic
    fun setPresetHighlightOff(off: Boolean) {
        highlightOff = off
        AppHolder.getContext()?.settings()?.edit()?.putBoolean("preset_highlight_off", off)?.apply()
    }

    @JvmStatic
    fun isPresetHighlightOff(): Boolean = AppHolder.getContext()?.settings()?.getBoolean("preset_highlight_off", highlightOff) ?: highlightOff
}

class AppSettings private constructor() {
    /** Bands are laid out in natural order (lowest left). */
    fun isReversedOrder() = false

    /** Preset icons come from EqualizerThemeManager.presetIcons, not the genre set. */
    fun useGenreIcons() = false

    companion object {
        private val instance = AppSettings()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The volume page's boost percent. */
object VolumePrefs {
    @JvmStatic
    fun saveBoostPercent(context: Context, percent: Int) = context.settings().edit().putInt("volume_boost_percent", percent).apply()

    @JvmStatic
    fun loadBoostPercent(context: Context): Int = context.settings().getInt("volume_boost_percent", 0)
}

object EqualizerSettings {
    @JvmStatic
    fun boostHintOn(context: Context): Boolean = context.settings().getBoolean("boost_hint", true)

    @JvmStatic
    fun setBoostHintEnabled(context: Context, enabled: Boolean) = context.settings().edit().putBoolean("boost_hint", enabled).apply()
}

object VolumeLevels {
    @JvmStatic
    fun levels(): IntArray = BoostLevelAdapter.BOOST_LEVELS
}

object NotificationStyles {
    /** The volume widget shows the formatted percent in one view. */
    @JvmStatic
    fun isBigStyle() = true
}
