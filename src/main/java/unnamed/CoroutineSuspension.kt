package unnamed

open class CoroutineSuspension {
    /**
     * Exposes the suspension marker as a static method so Java callers can read it.
     */
    companion object {
        /**
         * Returns the marker value that a suspending call hands back when it suspends.
         */
        @JvmStatic
        fun getCoroutineSuspended(): Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
    }

}
