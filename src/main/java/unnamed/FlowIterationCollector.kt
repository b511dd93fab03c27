package unnamed

/**
 * Receives values one at a time or from an iterator; [collect] forwards a sequence's iterator to [emitAll].
 */
abstract class FlowIterationCollector<T> {
    abstract suspend fun emit(value: T)

    abstract suspend fun emitAll(delegate: Iterator<T>)

    /**
     * Passes the whole iterator at once instead of emitting each value.
     */
    suspend fun collect(value: ValueSequence<T>) {
        emitAll(value.iterator())
    }
}
