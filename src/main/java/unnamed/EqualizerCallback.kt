package unnamed

/** Equalizer calls the host forwards to the service. */
interface EqualizerCallback {
    fun isEqualizerEnabled(): Boolean
    fun setEqualizerEnabled(z: Boolean)
    fun setBandLevel(i: Int, i2: Int)
    fun setPreset(i: Int)
    fun resetEffects()
    fun refreshEqualizer()
    fun updateNotification()
}
