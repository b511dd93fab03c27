/*
 * Holds one process-wide current style for the marquee settings screen. A Builder's public fields
 * default to zero, false or null, except cancelable, which defaults to true. The setters chain,
 * and build() wraps the Builder and stores the result in current.
 */
package unnamed

/** Look of the marquee settings screen; build() makes it the current style. */
class MarqueeStyle private constructor(val builder: Builder) {
    /**
     * The style keeps this Builder itself rather than a copy, so changing its fields after build()
     * also changes what current reports.
     */
    class Builder {
        @JvmField var backgroundColor = 0; @JvmField var iconColor = 0; @JvmField var showTitle = false; @JvmField var backIcon = 0
        @JvmField var textColor = 0; @JvmField var title: String? = null; @JvmField var highlightColor = 0; @JvmField var shadowColor = 0
        @JvmField var subTitleColor = 0; @JvmField var progressColor = 0; @JvmField var trackColor = 0; @JvmField var leftIcon = 0
        @JvmField var rightIcon = 0; @JvmField var cancelable = true

        fun setBackgroundColor(v: Int) = apply { backgroundColor = v }
        fun setIconColor(v: Int) = apply { iconColor = v }
        fun setShowTitle(v: Boolean) = apply { showTitle = v }
        fun setBackIcon(v: Int) = apply { backIcon = v }
        fun setTextColor(v: Int) = apply { textColor = v }
        fun setTitle(v: String?) = apply { title = v }
        fun setHighlightColor(v: Int) = apply { highlightColor = v }
        fun setShadowColor(v: Int) = apply { shadowColor = v }
        fun setSubTitleColor(v: Int) = apply { subTitleColor = v }
        fun setProgressColor(v: Int) = apply { progressColor = v }
        fun setTrackColor(v: Int) = apply { trackColor = v }
        fun setLeftIcon(v: Int) = apply { leftIcon = v }
        fun setRightIcon(v: Int) = apply { rightIcon = v }
        fun setCancelable(v: Boolean) = apply { cancelable = v }
        fun build(): MarqueeStyle = MarqueeStyle(this).also { current = it }
    }

    companion object {
        /**
         * Null until the first build(); each later build() replaces it, and only build() can set
         * it.
         */
        @JvmStatic
        var current: MarqueeStyle? = null
            private set
    }
}
