/*
 * Keeps the equalizer screen's shared look and preset state in one singleton: a list of themes
 * built from drawable and color resource ids, icon id arrays for presets, genres, reverbs, the
 * sidebar and the eq tabs, and the loaded preset list with its selected index. On first access the
 * init block reads the saved theme index and then builds the themes, so currentTheme is set before
 * any caller can read it. The presets list stays empty, and presetIndex stays 0, until initPresets
 * is called with a non-null context. getIcon turns a 1-based id into a preset or genre icon,
 * depending on an app setting.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import music.bassbooster.equalizer.R

object EqualizerThemeManager {
	/**
	 * Saved theme position, kept within 0..7 by loadSelectedIndex, and used by initThemes to pick
	 * currentTheme.
	 */
	var selectedIndex = 0
	/**
	 * Assigned at the end of each initThemes call, to the theme at selectedIndex or to the first
	 * theme when that index has no entry.
	 */
	lateinit var currentTheme: ThemeColors

	//Eq shadow on
	val eqIconsOn = intArrayOf(
		R.drawable.ic_eq_on
		, R.drawable.ic_adjust_on
		, R.drawable.ic_volume_boost_on
	)

	//Equalize off
	val eqIcons = intArrayOf(
		R.drawable.ic_eq
		, R.drawable.ic_adjust
		, R.drawable.ic_volume_boost
	)

	val sidebarIcons = intArrayOf(
		R.drawable.ic_sidebar_vibration
		, R.drawable.ic_sidebar_5_10_eq
		, R.drawable.ic_sidebar_pro
		, R.drawable.ic_sidebar_no_ad
		, R.drawable.ic_sidebar_rate_for_us
		, R.drawable.ic_sidebar_privacy
		, R.drawable.ic_sidebar_edge_lighting
		, R.drawable.ic_sidebar_shop
		, R.drawable.ic_sidebar_update
		, R.drawable.ic_sidebar_feedbook
	)

	/**
	 * Only initThemes adds to this list, one ThemeColors per call, and nothing here removes
	 * entries.
	 */
	val themes: MutableList<ThemeColors> = ArrayList()

	/**
	 * Object members are initialized in the order they are written, so the code run from here may
	 * only use members declared above this block; genreIcons, presetIcons, presets and presetIndex
	 * are not set yet at this point.
	 */
	init {
		loadSelectedIndex(AppHolder.getContext())//初始化主题
		initThemes()
	}

	@JvmStatic
	fun getIcon(context: Context?, id: Int): Int {
		// Ids are 1-based, so with genre icons on, id 1 gives genreIcons[0] (classical), while id
		// 17 gives index 16, which is past the 16 entries, and falls back to the normal icon; id 0
		// gives -1 and also falls back.
		val index = id - 1
		return if (AppSettings.getInstance().useGenreIcons()) {
			if (index in 0..<genreIcons.size)
				genreIcons[index]
			else
				R.mipmap.home_icon17_normal
		} else {
			if (index in 0..<presetIcons.size)
				presetIcons[index]
			else
				R.mipmap.home_icon17_normal
		}
	}

	/**
	 * Locking on the object stops two concurrent calls from interleaving their clear and addAll on
	 * presets.
	 */
	@JvmStatic
	@Synchronized
	fun initPresets(context: Context?) {
		// With no context nothing is reloaded, so presets and presetIndex keep their earlier
		// values.
		if (context == null) return
		presetIndex = SettingsUtils.getPresetIndex(context)
		val source: PresetSource = PresetRepository(context)
		// Loaded before the list is cleared, so the main thread (this runs on Default) never reads
		// it empty; clearing makes repeated calls replace the list instead of appending to it.
		val loaded = source.presets//获取预设
		presets.clear()
		presets.addAll(loaded)
		// A saved index past the end falls back to the first preset: with 10 loaded presets, a
		// saved 12 becomes 0, and an empty list always gives 0.
		presetIndex = if (presetIndex >= presets.size) 0 else presetIndex
	}

	@JvmStatic
	fun initThemes() {
		// Each call builds a fresh ThemeColors from fixed resource ids and appends it to themes.
		val themeColors = ThemeColors()

		themeColors.setSeekBarThumb(R.drawable.btn_ripple01)//seekBarThumb
		themeColors.setSeekBarThumbDotBg(R.drawable.btn_ripple_mask_01)//seekBarThumbDotBg

		themeColors.setVolumeBackgroundOn(R.drawable.btn_volume_bg_on)
		themeColors.setVolumeBackground(R.drawable.btn_volume_bg)
		themeColors.setVolumeButtonBackground(R.drawable.volume_btn_bg)

		themeColors.setVolumeBoostBackground(R.drawable.btn_volume_boost_bg)
		themeColors.setVolumeBoostBackgroundOff(R.drawable.btn_volume_boost_bg)
		themeColors.setVolumeBoostBackgroundOn(R.drawable.btn_volume_boost_bg_on)

		themeColors.setVolumeBoostButton(R.drawable.btn_volume_boost)
		themeColors.setVolumeBoostButtonOff(R.drawable.btn_volume_boost)
		themeColors.setVolumeBoostButtonOn(R.drawable.btn_volume_boost_on)

		themeColors.setBassBackground(R.drawable.btn_bass_bg)
		themeColors.setBassBackgroundOff(R.drawable.btn_bass_bg_off)
		themeColors.setBassBackgroundOn(R.drawable.btn_bass_bg_on)

		themeColors.setBassButton(R.drawable.btn_bass)
		themeColors.setBassButtonOff(R.drawable.btn_bass_off)
		themeColors.setBassButtonOn(R.drawable.btn_bass_on)

		themeColors.setSoundVolumeBoostIcon(R.drawable.ic_sound_volume_boost)
		themeColors.setSoundIcon(R.drawable.ic_sound)
		themeColors.setSoundCloseIcon(R.drawable.ic_sound_close)

		themeColors.setEqBackgroundDefault(R.drawable.bg_eq_default)//eqRv固定用一个
		themeColors.setEqBackgroundOn(R.drawable.bg_eq_on)//eqRv背景
		themeColors.setEqBackgroundOff(R.drawable.bg_eq_off)//eqRv背景

		themeColors.setEqButtonDefault(R.drawable.btn_eq_default)
		themeColors.setEqButtonOff(R.drawable.btn_eq_off)
		themeColors.setEqButtonOn(R.drawable.btn_eq_on)

		themeColors.setSeekBarDbTextColor(R.color.seekBarDbTextColor)
		themeColors.setSeekBarHzTextColor(R.color.seekBarHzTextColor)
		themeColors.setSeekBarTextSize(20)

		themeColors.setEqSwitchOn(R.drawable.btn_eq_switch_on)
		themeColors.setEqSwitchOff(R.drawable.btn_eq_switch_off)

		themeColors.setDropButton(R.drawable.drop_btn01)
		themeColors.setDropEqButton(R.drawable.drop_eq_btn01)

		themeColors.setMainBackgroundColor(R.color.mainBg01)

		themeColors.setTextIcon(R.drawable.ic_text)

		themeColors.setBottomNavigationBackground(R.color.tab_bg)//bottomNavigationBackground
		themeColors.setBottomIconColor(R.color.navigation_icon_color)//bottomIconColor
		themeColors.setVolumeBoostTextColor(R.color.volume_value_color)//volumeBoostTextColor
		themeColors.setDrawerBackgroundColor(R.color.main_color)//drawerBackgroundColor
		themeColors.setVolumeTextSelectTextColor(R.color.volume_adapter_select_text_color)//volumeTextSelectTextColor
		themeColors.setVolumeTextUnSelectTextColor(R.color.volume_adapter_unselect_text_color)//volumeTextUnSelectTextColor
		themeColors.setShadowIcons(eqIconsOn)//shadow
		themeColors.setNormalIcons(eqIcons)//normal
		themeColors.setUndergroundBackground(R.color.tabUnselectedTextColor)//undergroundBackground
		themeColors.setSidebarIcons(sidebarIcons)//pic

		//bottomIconColorStates
		themeColors.setBottomIconColorStates(true)
		themeColors.setSavePresetsIcon(R.drawable.ic_eq_save)//savePresetsIcon
		// This is passed as a color value itself, unlike the R.color resource ids set around it.
		themeColors.setDialogActionButtonTextColor(Color.TRANSPARENT)//dialogActionButtonTextColor
		themeColors.setSidebarTextColor(R.color.sidebar_text_color)//sidebarTextColor

		themeColors.setDesktop1x1Background(R.drawable.desktop_1and1_bg)
		themeColors.setDesktop3x2Background(R.drawable.desktop_3_2_bg)
		themeColors.setDesktop4x1Background(R.drawable.desktop_4_1_bg)
		themeColors.setVolumeWidgetBackground(R.drawable.btn_volume_bg_on_widget)//volumeWidgetBackground
		themeColors.setVolumeWidgetBackgroundOff(R.drawable.btn_volume_bg_widget)//volumeWidgetBackgroundOff
		themeColors.setWidgetBackground(R.drawable.widget_bg_1_on)//widgetBackground
		themeColors.setWidgetBackgroundOff(R.drawable.widget_bg_1)//widgetBackgroundOff

		themeColors.setWidgetItemTextSelectTextColor(R.color.widget_item_text_select)//widgetItemTextSelectTextColor
		themeColors.setWidgetItemTextSelectUnselectTextColor(R.color.widget_item_text_unselect)//widgetItemTextSelectUnselectTextColor
		themeColors.setDividerBackground(R.color.view_divider)//dividerBackground
		themeColors.setTabRoomTextColor(R.color.tabRoomTextColor01)//tabRoomTextColor
		themeColors.setTabRoomBackground(R.drawable.tab_room_bg)//tabRoomBackground
		themeColors.setFloatMusicControlBar(R.drawable.play_bar_bg01)//floatMusicControlBar
		themeColors.setLastIcon(R.drawable.ic_misic_last)//last
		themeColors.setPauseIcon(R.drawable.ic_misic_stop)//pause
		themeColors.setPlayIcon(R.drawable.ic_misic_play)//play
		themeColors.setNextIcon(R.drawable.ic_misic_next)//next
		themes.add(themeColors)

		// With one theme built, a saved index of 3 has no entry, so getOrElse returns themes[0].
		currentTheme = themes.getOrElse(selectedIndex) { themes[0] }
	}

	fun loadSelectedIndex(context: Context?) {//初始化当前主题
		// Any exception is printed and swallowed; since it can only come from getThemeIndex,
		// before the assignment, selectedIndex keeps its previous value.
		try {
			context?.run {
				// Stored first and then range-checked, so a saved 9 or -1 ends up as 0.
				selectedIndex = getThemeIndex(context)
				selectedIndex = if (selectedIndex in 0..<8) selectedIndex else 0
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * 16 icons read by getIcon at id - 1 when genre icons are on.
	 */
	@JvmField
	val genreIcons = intArrayOf(
		R.mipmap.home_icon7_classical
		, R.mipmap.home_icon8_dance
		, R.mipmap.home_icon9_flat
		, R.mipmap.home_icon13_jazz
		, R.mipmap.home_icon14_pop
		, R.mipmap.home_icon15_rock
		, R.mipmap.home_icon18_on_site
		, R.mipmap.home_icon19_club
		, R.mipmap.home_icon20_bass
		, R.mipmap.home_icon21_treble
		, R.mipmap.home_icon11_heavy_metal
		, R.mipmap.home_icon22_strong
		, R.mipmap.home_icon23_gentle
		, R.mipmap.home_icon24_blues
		, R.mipmap.home_icon10_folk
		, R.mipmap.home_icon25_gather
	)

	/**
	 * 22 icons; index 0 is the same normal icon that getIcon returns for out-of-range ids.
	 */
	@JvmField
	val presetIcons = intArrayOf(
		R.mipmap.home_icon17_normal
		, R.mipmap.home_icon7_classical
		, R.mipmap.home_icon8_dance
		, R.mipmap.home_icon9_flat
		, R.mipmap.home_icon10_folk
		, R.mipmap.home_icon11_heavy_metal
		, R.mipmap.home_icon12_hip_hop
		, R.mipmap.home_icon13_jazz
		, R.mipmap.home_icon14_pop
		, R.mipmap.home_icon15_rock
		, R.mipmap.eq_ic_acoustic
		, R.mipmap.eq_ic_bassboost
		, R.mipmap.eq_ic_treble_boost
		, R.mipmap.eq_ic_vocal_boost
		, R.mipmap.eq_ic_headphones
		, R.mipmap.eq_ic_deep
		, R.mipmap.eq_ic_lectronic
		, R.mipmap.eq_ic_latin
		, R.mipmap.eq_ic_loud
		, R.mipmap.eq_ic_lounge
		, R.mipmap.eq_ic_piano
		, R.mipmap.eq_ic_r
	)

	/**
	 * Fully replaced by each initPresets call that has a context.
	 */
	val presets: MutableList<EqPreset> = ArrayList()

	@JvmField
	val reverbIcons = intArrayOf(
		R.mipmap.eq_ic_s_room
		, R.mipmap.eq_ic_m_room
		, R.mipmap.eq_ic_l_room
		, R.mipmap.eq_ic_m_hall
		, R.mipmap.eq_ic_l_hall
		, R.mipmap.eq_ic_plate
	)

	/**
	 * Index into presets, read from settings by initPresets and reset to 0 there when it is past
	 * the end.
	 */
	var presetIndex = 0
}
