package unnamed

/** Whether the kx screens lay the band bars out last band first (the app-wide bar order). */
open class EqLayoutConfig {
    fun isReversed(): Boolean = AppSettings.getInstance().isReversedOrder()

    companion object {
        private val instance = EqLayoutConfig()
        fun getInstance(): EqLayoutConfig = instance
    }
}

/** EqualizerActivity's name for EqLayoutConfig. */
class BarOrder : EqLayoutConfig() {
    companion object {
        private val instance = BarOrder()
        fun getInstance(): BarOrder = instance
    }
}
