package unnamed

/** Source of monotonic time. */
abstract class TimeProvider {
    abstract fun nanoTime(): Long
}
