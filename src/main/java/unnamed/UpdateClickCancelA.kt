/*
 * Reports a cancel click by passing false to the callback.
 */
package unnamed

fun ResultCallback.updateClickCancelA() {
    onResult(false)
}
