package unnamed

/** The pages' view of the host: each call goes to the host method of the same purpose. */
interface VolumeListener : EqualizerCallback, EffectCallback, PromotionCallback {
    fun onEditStart() = vibrate()
    fun onEditEnd() = updateNotification()
    fun onBandChanged(band: Int, level: Int) = setBandLevel(band, level)
    fun onBassChanged(enabled: Boolean) = setBassEnabled(enabled)
    fun onVirtualizerChanged(enabled: Boolean) = setVirtualizerEnabled(enabled)
    fun onBassStrengthChanged(strength: Int) = setBassStrength(strength)
    fun onVirtualizerStrengthChanged(strength: Int) = setVirtualizerStrength(strength)
    fun onStrengthsCommitted(bass: Int, virtualizer: Int) = setBassAndVirtualizer(bass, virtualizer)
    fun onDragStart() = vibrate()
    fun applyBoost(boost: Int) = setVolumeLevel(boost)
    fun setHintVisible(visible: Boolean) {}
    fun onResumed() {}
    fun setPercent(percent: Int) {}
    fun refreshHint() {}
}
