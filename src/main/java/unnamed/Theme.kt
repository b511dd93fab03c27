package unnamed

/** The theme is the one [ThemeColors] class that EqualizerThemeManager builds. */
typealias Theme = ThemeColors
