package unnamed

/** Whether the equalizer shows 10 bands instead of 5 (chosen at start-up and in settings). */
class TenBandConfig private constructor() {
    @Volatile
    private var enabled = false

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        private val instance = TenBandConfig()

        @JvmStatic
        fun getInstance(): TenBandConfig = instance
    }
}

/** Band count and labels of the current band mode. */
object BandConfig {
    private val FIVE = arrayOf("60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz")
    private val TEN = arrayOf("31Hz", "62Hz", "125Hz", "250Hz", "500Hz", "1kHz", "2kHz", "4kHz", "8kHz", "16kHz")

    @JvmStatic
    fun getBandCount(): Int = if (TenBandConfig.getInstance().isEnabled()) 10 else 5

    @JvmStatic
    fun getFrequencyLabels(): Array<String> = (if (TenBandConfig.getInstance().isEnabled()) TEN else FIVE).clone()

    /** Centre frequencies in Hz of the logical bands. */
    @JvmStatic
    fun getFrequencies(): IntArray = if (TenBandConfig.getInstance().isEnabled())
        intArrayOf(31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)
    else intArrayOf(60, 230, 910, 3600, 14000)
}

object EqBands {
    @JvmStatic
    fun getCount(): Int = BandConfig.getBandCount()
}

object BandInfo {
    @JvmStatic
    fun bandCount(): Int = BandConfig.getBandCount()
}
