package unnamed

/** Bass, virtualizer and volume-boost calls the host forwards to the service. */
interface EffectCallback {
    fun isBassEnabled(): Boolean
    fun setBassEnabled(enabled: Boolean)
    fun isVirtualizerEnabled(): Boolean
    fun setVirtualizerEnabled(enabled: Boolean)
    fun setBassStrength(strength: Int)
    fun setVirtualizerStrength(strength: Int)
    fun setBassAndVirtualizer(bass: Int, virtualizer: Int)
    fun setVolumeLevel(boost: Int)
    fun setVolumeBoostEnabled(enabled: Boolean)
}
