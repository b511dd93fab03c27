package unnamed

/** One equalizer preset: unique name and one level per band in millibels; built-ins have ids 1..22 (icon tables). */
class EqPreset @JvmOverloads constructor(var name: String = "", levels: IntArray? = null) {
    var id = 0
    var levels: IntArray = levels?.copyOf() ?: IntArray(0)
    val icon get() = id
    val bandLevels get() = levels

    fun getBandLevel(band: Int) = levels.getOrElse(band) { 0 }

    fun setBandLevel(band: Int, level: Int) {
        if (band >= levels.size) levels = levels.copyOf(band + 1)
        levels[band] = level
    }
}

typealias PresetBean = EqPreset
