package unnamed

/** Settings2Activity's way to reach AdLayoutFactory. */
object AdLayouts {
    @JvmField
    val provider = AdLayoutFactory()
}
