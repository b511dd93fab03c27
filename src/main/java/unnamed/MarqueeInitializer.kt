package unnamed

import android.app.Activity

/** Remembers the edge-light style a screen asked for; MarqueeDialog reads fullscreen. */
object MarqueeInitializer {
    var style = 0
        private set
    var fullscreen = false
        private set

    @JvmStatic
    fun init(activity: Activity, style: Int, fullscreen: Boolean) {
        this.style = style
        this.fullscreen = fullscreen
    }
}
