package unnamed

/** Tells a preset dialog whether its action succeeded. */
interface ResultCallback {
    fun onResult(success: Boolean)
}
