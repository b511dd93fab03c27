/*
 * Holds one decision that is settled at most once. process computes a value only while the state
 * is undecided and publishes it with a compare-and-set on the volatile _consensus field. It then
 * passes the stored decision to completeWith. Concurrent callers racing through process end up
 * completing with the same stored decision.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class ConsensusNode<T> : Ranked() {

    companion object {
        @JvmField
        val CONSENSUS: AtomicReferenceFieldUpdater<ConsensusNode<*>, Any> =
            AtomicReferenceFieldUpdater.newUpdater(
                ConsensusNode::class.java,
                Any::class.java, "_consensus")
    }

    override val node: ConsensusNode<*>
        get() = this

    final override fun process(prepareOp: Any?): Any? {
        var decision = _consensus
        if (decision === ConsensusSymbols.UNDECIDED) {
            decision = tryDecide(computeValue(prepareOp as T))
        }
        completeWith(prepareOp as T, decision)
        return decision
    }

    @Volatile
    private var _consensus: Any? = ConsensusSymbols.UNDECIDED

    fun tryDecide(decision: Any?): Any? {
        val current = _consensus
        if (current !== ConsensusSymbols.UNDECIDED)
            return current
        // If the CAS loses, another thread has already stored a decision; re-reading the field
        // returns that winner instead of this caller's value.
        return if (CONSENSUS.compareAndSet(this, ConsensusSymbols.UNDECIDED, decision)) {
            decision
        } else {
            _consensus
        }
    }

    abstract fun computeValue(prepareOp: T): Any?

    abstract fun completeWith(prepareOp: T, result: Any?)

    open val retryDelay: Long
        get() = 0L
}
