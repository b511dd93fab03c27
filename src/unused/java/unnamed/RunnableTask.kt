/*
 * Runs a wrapped Runnable as a delayed task; the finally block releases the queue even if the
 * block throws.
 */
package unnamed

class RunnableTask(
    @JvmField val block: Runnable,
    time: Long,
    queue: TaskQueue
): DelayedTask(time, queue) {
    override fun run() {
        try {
            block.run()
        } finally {
            queue.release()
        }
    }

    override fun toString() =
        "Task[${block.classSimpleName}@${block.hexAddress}, $deadline, $queue]"
}
