package unnamed

/** Drag events of [VolumeSlider]; percent runs 0..200 (above 100 = boost). */
interface PercentChangeListener {
    fun onPercentChanged(percent: Int)
    fun onTrackingStarted()
    fun onTrackingStopped()
    fun onPercentCommitted(percent: Int, isFinal: Boolean)
}
