package unnamed

/** Bass, virtualizer and volume-boost calls the host forwards to the service. */
interface EffectCallback {
    fun isBassEnabled(): Boolean
    fun setBassEnabled(z: Boolean)
    fun isVirtualizerEnabled(): Boolean
    fun setVirtualizerEnabled(z: Boolean)
    fun setBassStrength(i: Int)
    fun setVirtualizerStrength(i: Int)
    fun setBassAndVirtualizer(i: Int, i2: Int)
    fun setVolumeLevel(i: Int)
    fun setVolumeBoostEnabled(z: Boolean)
}
