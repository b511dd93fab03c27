package unnamed

import android.graphics.Color

/**
 * One theme's resources (ids unless noted). EqualizerThemeManager fills it through the setters; each
 * screen reads it under its own accessor name, all mapped onto the values set.
 */
class ThemeColors {
    private var seekBarThumb = 0
    private var seekBarThumbDotBg = 0
    private var volumeBackgroundOn = 0
    private var volumeBackgroundRes = 0
    private var volumeButtonBackground = 0
    private var volumeBoostBackground = 0
    private var volumeBoostBackgroundOff = 0
    private var volumeBoostBackgroundOn = 0
    private var volumeBoostButton = 0
    private var volumeBoostButtonOff = 0
    private var volumeBoostButtonOn = 0
    private var bassBackground = 0
    private var bassBackgroundOff = 0
    private var bassBackgroundOn = 0
    private var bassButton = 0
    private var bassButtonOff = 0
    private var bassButtonOn = 0
    private var soundVolumeBoostIcon = 0
    private var soundIcon = 0
    private var soundCloseIcon = 0
    private var eqBackgroundDefault = 0
    private var eqBackgroundOn = 0
    private var eqBackgroundOff = 0
    private var eqButtonDefault = 0
    private var eqButtonOff = 0
    private var eqButtonOn = 0
    private var seekBarDbTextColor = 0
    private var seekBarHzTextColor = 0
    private var seekBarTextSize = 0
    private var eqSwitchOn = 0
    private var eqSwitchOff = 0
    private var dropButton = 0
    private var dropEqButton = 0
    private var mainBackgroundColor = 0
    private var textIcon = 0
    private var bottomNavigationBackground = 0
    private var bottomIconColor = 0
    private var volumeBoostTextColor = 0
    private var drawerBackgroundColor = 0
    private var volumeTextSelectTextColor = 0
    private var volumeTextUnSelectTextColor = 0
    private var undergroundBackground = 0
    private var savePresetsIcon = 0
    private var dialogActionButtonTextColor = 0
    private var sidebarTextColor = 0
    private var desktop1x1Background = 0
    private var desktop3x2Background = 0
    private var desktop4x1Background = 0
    private var volumeWidgetBackground = 0
    private var volumeWidgetBackgroundOff = 0
    private var widgetBackground = 0
    private var widgetBackgroundOff = 0
    private var widgetItemTextSelectTextColor = 0
    private var widgetItemTextSelectUnselectTextColor = 0
    private var dividerBackground = 0
    private var tabRoomTextColor = 0
    private var tabRoomBackground = 0
    private var floatMusicControlBar = 0
    private var lastIcon = 0
    private var pauseIconRes = 0
    private var playIconRes = 0
    private var nextIconRes = 0
    private var shadowIcons = IntArray(0)
    private var normalIcons = IntArray(0)
    private var sidebarIcons = IntArray(0)
    private var bottomIconColorStates = false

    fun setSeekBarThumb(v: Int) { seekBarThumb = v }
    fun setSeekBarThumbDotBg(v: Int) { seekBarThumbDotBg = v }
    fun setVolumeBackgroundOn(v: Int) { volumeBackgroundOn = v }
    fun setVolumeBackground(v: Int) { volumeBackgroundRes = v }
    fun setVolumeButtonBackground(v: Int) { volumeButtonBackground = v }
    fun setVolumeBoostBackground(v: Int) { volumeBoostBackground = v }
    fun setVolumeBoostBackgroundOff(v: Int) { volumeBoostBackgroundOff = v }
    fun setVolumeBoostBackgroundOn(v: Int) { volumeBoostBackgroundOn = v }
    fun setVolumeBoostButton(v: Int) { volumeBoostButton = v }
    fun setVolumeBoostButtonOff(v: Int) { volumeBoostButtonOff = v }
    fun setVolumeBoostButtonOn(v: Int) { volumeBoostButtonOn = v }
    fun setBassBackground(v: Int) { bassBackground = v }
    fun setBassBackgroundOff(v: Int) { bassBackgroundOff = v }
    fun setBassBackgroundOn(v: Int) { bassBackgroundOn = v }
    fun setBassButton(v: Int) { bassButton = v }
    fun setBassButtonOff(v: Int) { bassButtonOff = v }
    fun setBassButtonOn(v: Int) { bassButtonOn = v }
    fun setSoundVolumeBoostIcon(v: Int) { soundVolumeBoostIcon = v }
    fun setSoundIcon(v: Int) { soundIcon = v }
    fun setSoundCloseIcon(v: Int) { soundCloseIcon = v }
    fun setEqBackgroundDefault(v: Int) { eqBackgroundDefault = v }
    fun setEqBackgroundOn(v: Int) { eqBackgroundOn = v }
    fun setEqBackgroundOff(v: Int) { eqBackgroundOff = v }
    fun setEqButtonDefault(v: Int) { eqButtonDefault = v }
    fun setEqButtonOff(v: Int) { eqButtonOff = v }
    fun setEqButtonOn(v: Int) { eqButtonOn = v }
    fun setSeekBarDbTextColor(v: Int) { seekBarDbTextColor = v }
    fun setSeekBarHzTextColor(v: Int) { seekBarHzTextColor = v }
    fun setSeekBarTextSize(v: Int) { seekBarTextSize = v }
    fun setEqSwitchOn(v: Int) { eqSwitchOn = v }
    fun setEqSwitchOff(v: Int) { eqSwitchOff = v }
    fun setDropButton(v: Int) { dropButton = v }
    fun setDropEqButton(v: Int) { dropEqButton = v }
    fun setMainBackgroundColor(v: Int) { mainBackgroundColor = v }
    fun setTextIcon(v: Int) { textIcon = v }
    fun setBottomNavigationBackground(v: Int) { bottomNavigationBackground = v }
    fun setBottomIconColor(v: Int) { bottomIconColor = v }
    fun setVolumeBoostTextColor(v: Int) { volumeBoostTextColor = v }
    fun setDrawerBackgroundColor(v: Int) { drawerBackgroundColor = v }
    fun setVolumeTextSelectTextColor(v: Int) { volumeTextSelectTextColor = v }
    fun setVolumeTextUnSelectTextColor(v: Int) { volumeTextUnSelectTextColor = v }
    fun setUndergroundBackground(v: Int) { undergroundBackground = v }
    fun setSavePresetsIcon(v: Int) { savePresetsIcon = v }
    fun setDialogActionButtonTextColor(v: Int) { dialogActionButtonTextColor = v }
    fun setSidebarTextColor(v: Int) { sidebarTextColor = v }
    fun setDesktop1x1Background(v: Int) { desktop1x1Background = v }
    fun setDesktop3x2Background(v: Int) { desktop3x2Background = v }
    fun setDesktop4x1Background(v: Int) { desktop4x1Background = v }
    fun setVolumeWidgetBackground(v: Int) { volumeWidgetBackground = v }
    fun setVolumeWidgetBackgroundOff(v: Int) { volumeWidgetBackgroundOff = v }
    fun setWidgetBackground(v: Int) { widgetBackground = v }
    fun setWidgetBackgroundOff(v: Int) { widgetBackgroundOff = v }
    fun setWidgetItemTextSelectTextColor(v: Int) { widgetItemTextSelectTextColor = v }
    fun setWidgetItemTextSelectUnselectTextColor(v: Int) { widgetItemTextSelectUnselectTextColor = v }
    fun setDividerBackground(v: Int) { dividerBackground = v }
    fun setTabRoomTextColor(v: Int) { tabRoomTextColor = v }
    fun setTabRoomBackground(v: Int) { tabRoomBackground = v }
    fun setFloatMusicControlBar(v: Int) { floatMusicControlBar = v }
    fun setLastIcon(v: Int) { lastIcon = v }
    fun setPauseIcon(v: Int) { pauseIconRes = v }
    fun setPlayIcon(v: Int) { playIconRes = v }
    fun setNextIcon(v: Int) { nextIconRes = v }
    fun setShadowIcons(v: IntArray) { shadowIcons = v }
    fun setNormalIcons(v: IntArray) { normalIcons = v }
    fun setSidebarIcons(v: IntArray) { sidebarIcons = v }
    fun setBottomIconColorStates(v: Boolean) { bottomIconColorStates = v }

    // EqualizerFragment / EqualizerSeekBar
    fun switchOnRes() = eqSwitchOn
    fun switchOffRes() = eqSwitchOff
    fun listBackgroundRes() = dropEqButton
    fun saveIconRes() = savePresetsIcon
    fun presetIconBackgroundRes() = dropButton
    /** Bars sharing the visible width; 0 shows every band at once. */
    fun halfNumber() = 0
    fun primaryColorRes() = dividerBackground
    fun accentColorRes() = volumeBoostTextColor
    fun secondaryColorRes() = undergroundBackground

    // BassFragment
    val background get() = mainBackgroundColor
    val textPrimary get() = sidebarTextColor
    val textSecondary get() = volumeBoostTextColor
    val onBitmap get() = eqSwitchOn
    val offBitmap get() = eqSwitchOff

    // VolumeFragment
    val positiveButtonColor get() = volumeBoostTextColor
    val volumeOnIcon get() = soundIcon
    val volumeOffIcon get() = soundCloseIcon
    val boostIcon get() = soundVolumeBoostIcon
    val percentTextColor get() = volumeBoostTextColor
    val hintTextColor get() = volumeTextUnSelectTextColor

    // MenuFragment
    fun itemBackground() = seekBarThumb
    fun isDark() = bottomIconColorStates
    fun primaryColor() = drawerBackgroundColor
    fun accentColor() = volumeBoostTextColor
    fun switchOnImage() = eqSwitchOn
    fun switchOffImage() = eqSwitchOff
    fun menuIcons() = sidebarIcons
    fun menuTextColor() = sidebarTextColor

    // MainActivity (as Theme)
    val selectedTabIcons get() = shadowIcons
    val normalTabIcons get() = normalIcons
    val tabTextColor get() = undergroundBackground
    val accentColor get() = volumeBoostTextColor
    val statusBarColor get() = mainBackgroundColor
    val marqueeColor get() = Color.rgb(0x21, 0x96, 0xF3)
    val marqueeSecondaryColor get() = Color.rgb(0x00, 0xE5, 0xFF)
    val buttonBackground get() = seekBarThumb
    val nextIcon get() = nextIconRes
    val previousIcon get() = lastIcon
    val pauseIcon get() = pauseIconRes
    val playIcon get() = playIconRes
    val backgroundDrawable get() = mainBackgroundColor
    val headerColor get() = bottomNavigationBackground
    val iconColor get() = bottomIconColor

    // Widgets: presets rows, switch, volume, presets list
    val selectedTextColor get() = widgetItemTextSelectTextColor
    val normalTextColor get() = widgetItemTextSelectUnselectTextColor
    val selectedBackground get() = widgetBackground
    val normalBackground get() = widgetBackgroundOff
    val switchOnImage get() = eqSwitchOn
    val switchOffImage get() = eqSwitchOff
    val switchBackground get() = desktop1x1Background
    val volumeBackground get() = desktop4x1Background
    val volumeOnImage get() = volumeWidgetBackground
    val volumeOffImage get() = volumeWidgetBackgroundOff
    val volumeOnColor get() = volumeTextSelectTextColor
    val volumeOffColor get() = volumeTextUnSelectTextColor
    val textColor get() = volumeBoostTextColor
    fun getWidgetBackground() = desktop3x2Background
    fun getTitleImage() = textIcon
}

/** PresetsWidget's name for the theme. */
typealias EqualizerTheme = ThemeColors
