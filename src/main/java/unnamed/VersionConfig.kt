package unnamed

import android.os.Build

/** Version limits of optional features. */
class VersionConfig private constructor() {
    /** Lowest SDK on which the drawer's band-count option is offered. */
    fun minSdk(): Int = Build.VERSION_CODES.P

    companion object {
        private val instance = VersionConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
