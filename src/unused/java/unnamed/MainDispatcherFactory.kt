/*
 * Creates the main coroutine dispatcher from a Handler on the main Looper, ignoring the given
 * factory list, and fails when no main looper exists.
 */
package unnamed

import android.os.Looper

class MainDispatcherFactory : DispatcherFactory {
    override fun createDispatcher(list: List<DispatcherFactory>): MainDispatcher =
        HandlerDispatcher(HandlerFactory.create(Looper.getMainLooper() ?: error("The main looper is not available"), true))

    override val loadingPriority: Int
        get() = 1073741823
    override val hintOnError: String?
        get() = "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used"
}
