package unnamed

/** A state that has not completed yet. */
interface IncompleteState
