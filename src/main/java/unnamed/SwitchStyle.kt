package unnamed

/** Default on/off images and toggle animation of every SwitchButton; [Builder.build] makes it current. */
class SwitchStyle(val onImage: Int, val offImage: Int, val animationEnabled: Boolean) {
    class Builder {
        private var onImage = 0
        private var offImage = 0
        private var animationEnabled = true
        fun setOnImage(res: Int) = apply { onImage = res }
        fun setOffImage(res: Int) = apply { offImage = res }
        fun setAnimationEnabled(enabled: Boolean) = apply { animationEnabled = enabled }
        fun build() = SwitchStyle(onImage, offImage, animationEnabled).also { current = it }
    }

    companion object {
        @JvmStatic
        var current: SwitchStyle? = null
    }
}
