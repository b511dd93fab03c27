/*
 * Keeps the edge-light settings in one process-wide map. Each Builder collects values in its own
 * map and copies them into the shared one on apply() or build(), and readers fetch single entries
 * with get(). The merge and every read lock the shared map, so they never overlap across threads.
 * Keys written later replace earlier ones, while keys a Builder did not set keep their values.
 */
package unnamed

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

/**
 * The edge-light (marquee) settings. A Builder's values take effect on apply()/build(), merged
 * over those applied before; readers use [get] with the setter's name minus "set", e.g. "startColor".
 */
class MarqueeConfig private constructor() {
    companion object {
        /**
         * Values are boxed Int, Boolean, String, ColorStateList or Drawable, so readers must cast
         * them; a missing key and a key stored as null both read as null.
         */
        private val settings = HashMap<String, Any?>()

        @JvmStatic
        fun get(key: String): Any? = synchronized(settings) { settings[key] }
    }

    class Builder {
        /**
         * Pending values of this Builder only; none of them is visible through get() until apply()
         * runs.
         */
        private val values = HashMap<String, Any?>()

        /**
         * Returns the Builder so the setters chain; setting one key twice keeps the last value.
         */
        private fun put(key: String, value: Any?): Builder {
            values[key] = value
            return this
        }

        fun setColor(color: Int) = put("color", color)
        fun setSecondaryColor(color: Int) = put("secondaryColor", color)
        fun setUseDefault(useDefault: Boolean) = put("useDefault", useDefault)
        fun setStartColor(color: ColorStateList) = put("startColor", color)
        fun setMiddleColor(color: ColorStateList) = put("middleColor", color)
        fun setEndColor(color: ColorStateList) = put("endColor", color)
        fun setOptionEnabled(enabled: Boolean) = put("optionEnabled", enabled)
        fun setExtraEnabled(enabled: Boolean) = put("extraEnabled", enabled)
        fun setPrimaryColor(color: Int) = put("primaryColor", color)
        fun setSeekBarOffColor(color: Int) = put("seekBarOffColor", color)
        fun setSeekBarBackgroundColor(color: Int) = put("seekBarBackgroundColor", color)
        fun setSeekBarDisabledColor(color: Int) = put("seekBarDisabledColor", color)
        fun setAccentColor(color: Int) = put("accentColor", color)
        fun setProgressColor(color: Int) = put("progressColor", color)
        fun setHighlightColor(color: Int) = put("highlightColor", color)
        fun setDarkMode(dark: Boolean) = put("darkMode", dark)
        fun setToolbarColor(color: Int) = put("toolbarColor", color)
        fun setTextColor(color: Int) = put("textColor", color)
        fun setIconColor(color: Int) = put("iconColor", color)
        fun setWindowColor(color: Int) = put("windowColor", color)
        fun setAccentColorHex(hex: String) = put("accentColorHex", hex)
        fun setOffImage(res: Int) = put("offImage", res)
        fun setCheckOffImage(res: Int) = put("checkOffImage", res)
        fun setOnImage(res: Int) = put("onImage", res)
        fun setCheckOnImage(res: Int) = put("checkOnImage", res)
        fun setTitleColor(color: Int) = put("titleColor", color)
        fun setIconRes(res: Int) = put("iconRes", res)
        fun setShowIcon(show: Boolean) = put("showIcon", show)
        fun setBackgroundRes(res: Int) = put("backgroundRes", res)
        fun setCancelRes(res: Int) = put("cancelRes", res)
        fun setOkRes(res: Int) = put("okRes", res)
        fun setBorderDrawable(d: Drawable?) = put("borderDrawable", d)
        fun setLightDrawable(d: Drawable?) = put("lightDrawable", d)
        fun setLightReverseDrawable(d: Drawable?) = put("lightReverseDrawable", d)
        fun setSwitchOnRes(res: Int) = put("switchOnRes", res)
        fun setSwitchOffRes(res: Int) = put("switchOffRes", res)
        fun setCheckOnRes(res: Int) = put("checkOnRes", res)
        fun setCheckOffRes(res: Int) = put("checkOffRes", res)
        fun setFullscreen(fullscreen: Boolean) = put("fullscreen", fullscreen)

        /**
         * Example: one Builder applies color and darkMode, a second applies only color;
         * get("darkMode") still returns the first Builder's value, and get("color") returns the
         * second's.
         */
        fun apply() {
            synchronized(settings) { settings.putAll(values) }
        }

        /**
         * The returned object carries no data; the settings live only in the shared map.
         */
        fun build(): MarqueeConfig {
            apply()
            return MarqueeConfig()
        }
    }
}
