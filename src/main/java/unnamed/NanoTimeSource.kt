/*
 * Supplies TimeProvider readings from System.nanoTime, the JVM monotonic clock.
 */
package unnamed

object NanoTimeSource : TimeProvider() {
    override fun nanoTime(): Long = System.nanoTime()
}
