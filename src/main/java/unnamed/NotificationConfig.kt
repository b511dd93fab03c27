/*
 * Holds the current icons and ongoing flag of the service notification; it starts with the on/off
 * drawables and not ongoing until a Builder replaces it.
 */
package unnamed

import music.bassbooster.equalizer.R

/** The service notification's icons and ongoing flag; Builder.build() makes it the current one. */
class NotificationConfig private constructor(val onIcon: Int, val offIcon: Int, val ongoing: Boolean) {
    class Builder {
        /**
         * A Builder starts from these defaults, not from current, so
         * Builder().setOngoing(true).build() also resets icons set by an earlier build.
         */
        private var onIcon = R.drawable.zeq_notification_on
        private var offIcon = R.drawable.zeq_notification_off
        private var ongoing = false

        fun setOnIcon(icon: Int) = apply { onIcon = icon }
        fun setOffIcon(icon: Int) = apply { offIcon = icon }
        fun setOngoing(ongoing: Boolean) = apply { this.ongoing = ongoing }
        fun build(): NotificationConfig = NotificationConfig(onIcon, offIcon, ongoing).also { current = it }
    }

    companion object {
        @JvmStatic
        var current = NotificationConfig(R.drawable.zeq_notification_on, R.drawable.zeq_notification_off, false)
            private set
    }
}
