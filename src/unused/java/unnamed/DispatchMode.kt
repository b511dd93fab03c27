package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.startCoroutine

/**
 * Mode that decides how a coroutine block is started.
 */
enum class DispatchMode {
    /**
     * Starts the block right away through cancellable dispatch.
     */
    DEFAULT,

    /**
     * Does not start the block.
     */
    LAZY,

    /**
     * Starts the block right away without cancellable dispatch.
     */
    ATOMIC,

    /**
     * Starts the block undispatched.
     */
    UNDISPATCHED;

    /**
     * Only LAZY defers the start; every other mode begins the block at once.
     */
    val isLazy: Boolean get() = this == LAZY

    /**
     * Starts [block] with the given [receiver] and [completion] according to this mode.
     */
    operator fun <R, T> invoke(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) =
        when (this) {
            DEFAULT -> block.startCoroutineCancellable(receiver, completion = completion)
            ATOMIC -> block.startCoroutine(receiver, completion = completion)
            UNDISPATCHED -> block.startCoroutineUndispatched(receiver, completion = completion)
            // Nothing is started here, so the caller must start a lazy coroutine later.
            LAZY -> Unit // will start lazily
        }
}
