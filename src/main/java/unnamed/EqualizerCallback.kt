package unnamed

/** Equalizer calls the host forwards to the service. */
interface EqualizerCallback {
    fun isEqualizerEnabled(): Boolean
    fun setEqualizerEnabled(enabled: Boolean)
    fun setBandLevel(band: Int, level: Int)
    fun setPreset(index: Int)
    fun resetEffects()
    fun refreshEqualizer()
    fun updateNotification()
}
