package unnamed

import android.content.Context

/** MainActivity's view of [EqualizerThemeManager]. */
object ThemeManager {
    /** Loads the presets behind the theme tables; reads storage, so called off the main thread. */
    fun init(context: Context) = EqualizerThemeManager.initPresets(context)

    fun getCurrentTheme(): Theme = EqualizerThemeManager.currentTheme

    /** The app's theme index, kept as "system_theme" in "setting_preference". */
    fun getSystemTheme(): Int = EqualizerThemeManager.selectedIndex

    fun setSelectedIndex(index: Int) {
        EqualizerThemeManager.selectedIndex = index
    }

    fun setCurrentTheme(theme: Theme) {
        EqualizerThemeManager.currentTheme = theme
    }

    fun getThemes(): List<Theme> = EqualizerThemeManager.themes
}
