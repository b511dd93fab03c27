package unnamed

/**
 * Coroutine whose [block] is turned into a continuation up front and only started in [onStart].
 */
internal class BlockCoroutine(context: CoroutineEnvironment, block: TwoArgFunction<in CoroutineScope, in Continuation<in Unit>, Any?>) : StandaloneCoroutineBase(context, false) {

    private val continuation: Continuation<Unit> = CoroutineIntrinsics.createCoroutine(block, this, this)

    override fun onStart() {
        // Starts the continuation built at construction, so the block is not wrapped again here.
        CancellableLaunch.start(continuation, this)
    }
}
