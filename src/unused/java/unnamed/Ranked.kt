package unnamed

internal abstract class Ranked {
    /**
     * Returns true if the node of this [Ranked] has a lower value than the node of [other];
     * false when either of them has no node.
     */
    fun isShallowerThan(other: Ranked): Boolean {
        val thisRank = getNode() ?: return false
        val otherRank = other.getNode() ?: return false
        // The smaller retry delay counts as shallower; equal delays give false both ways.
        return thisRank.getRetryDelay() < otherRank.getRetryDelay()
    }

    /** Returns the node of this [Ranked], if any */
    abstract fun getNode(): ConsensusNode<*>?

    abstract fun process(prepareResult: Any?): Any?

    override fun toString(): String = "$classSimpleName@$hexAddress"
}
