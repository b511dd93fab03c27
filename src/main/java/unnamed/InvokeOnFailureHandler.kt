/*
 * Wraps a lambda as a completion handler; invoke casts its argument to Throwable? and forwards it.
 */
package unnamed

class InvokeOnFailureHandler(
    @JvmField val handler: (Throwable?) -> Unit
) : CompletionHandlerBase() {
    override fun invoke(cause: Any?) = handleThrowable(cause as Throwable?)
    override fun handleThrowable(cause: Throwable?) = handler(cause)
}
