package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Context element that installs thread-local state on the thread that executes a coroutine
 * and restores it afterwards.
 *
 * @param S the type of the thread-local state.
 */
public interface ThreadContextElement<S> : CoroutineContext.Element {
    /**
     * Updates the state of the thread that executes the coroutine.
     */
    public fun updateThreadContext(context: CoroutineContext): S


    /**
     * Restores the thread-local state to [oldState].
     */
    public fun restoreThreadContext(context: CoroutineContext, oldState: S)
}
