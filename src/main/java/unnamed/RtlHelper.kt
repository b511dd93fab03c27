package unnamed

/** EqualizerActivity's name for RtlUtils. */
class RtlHelper {
    companion object {
        fun isRtl(): Boolean = RtlUtils.isRtl()
    }
}
