package unnamed

/** Colours a kx screen asks its ThemedActivity to use; a colour never set stays null. */
class ThemeConfig {
    var backgroundColor: Int? = null
    var contentBackgroundColor: Int? = null
    var textColor: Int? = null
    var dividerColor: Int? = null
    var pressedColor: Int? = null
    var bannerBackgroundColor: Int? = null
    var onPrimaryColor: Int? = null
    var surfaceColor: Int? = null
    var outlineColor: Int? = null
    var outlineVariantColor: Int? = null
    var primaryColor: Int? = null
    var primaryDarkColor: Int? = null
    var accentColor: Int? = null
    var secondaryColor: Int? = null
    var secondaryDarkColor: Int? = null

    /** The status-bar colour: the dark primary, else the banner, else the background. */
    fun statusBarColor(): Int? = primaryDarkColor ?: bannerBackgroundColor ?: backgroundColor
}
