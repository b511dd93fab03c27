package unnamed

/** Handler run when a job completes; the cause is null on success. */
abstract class CompletionHandlerBase {
    abstract fun invoke(cause: Any?)
    abstract fun handleThrowable(cause: Throwable?)
}
