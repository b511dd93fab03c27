package unnamed

class ThemeConfigBuilder {
    private val config = ThemeConfig()

    fun setBackgroundColor(color: Int) = apply { config.backgroundColor = color }
    fun setContentBackgroundColor(color: Int) = apply { config.contentBackgroundColor = color }
    fun setTextColor(color: Int) = apply { config.textColor = color }
    fun setDividerColor(color: Int) = apply { config.dividerColor = color }
    fun setPressedColor(color: Int) = apply { config.pressedColor = color }
    fun setBannerBackgroundColor(color: Int) = apply { config.bannerBackgroundColor = color }
    fun setOnPrimaryColor(color: Int) = apply { config.onPrimaryColor = color }
    fun setSurfaceColor(color: Int) = apply { config.surfaceColor = color }
    fun setOutlineColor(color: Int) = apply { config.outlineColor = color }
    fun setOutlineVariantColor(color: Int) = apply { config.outlineVariantColor = color }
    fun setPrimaryColor(color: Int) = apply { config.primaryColor = color }
    fun setPrimaryDarkColor(color: Int) = apply { config.primaryDarkColor = color }
    fun setAccentColor(color: Int) = apply { config.accentColor = color }
    fun setSecondaryColor(color: Int) = apply { config.secondaryColor = color }
    fun setSecondaryDarkColor(color: Int) = apply { config.secondaryDarkColor = color }
    fun build(): ThemeConfig = config
}
