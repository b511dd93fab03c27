/*
 * Sends every app log line to android.util.Log under one tag. AppLogger and LogUtils only forward
 * to DebugLog, so a change to the tag or level here reaches all three.
 */
package unnamed

import android.util.Log

/** The app's log; AppLogger and LogUtils are the Kotlin callers' names for it. */
object DebugLog {
    private const val TAG = "Equalizer"

    /**
     * A null message is written as the text "null".
     */
    @JvmStatic
    fun debug(msg: String?) { Log.d(TAG, msg ?: "null") }

    @JvmStatic
    fun info(msg: String?) { Log.i(TAG, msg ?: "null") }

    @JvmStatic
    fun log(msg: String?) { Log.v(TAG, msg ?: "null") }

    @JvmStatic
    fun error(msg: String?) { Log.e(TAG, msg ?: "null") }

    /**
     * Logs the throwable's stack trace along with its message; a null throwable still writes the
     * line "error".
     */
    @JvmStatic
    fun error(e: Throwable?) { Log.e(TAG, e?.message ?: "error", e) }
}

object AppLogger {
    @JvmStatic
    fun log(msg: String?) = DebugLog.log(msg)

    @JvmStatic
    fun logDebug(msg: String?) = DebugLog.debug(msg)

    @JvmStatic
    fun logInfo(msg: String?) = DebugLog.info(msg)

    @JvmStatic
    fun logError(e: Throwable?) = DebugLog.error(e)
}

object LogUtils {
    @JvmStatic
    fun d(msg: String?) = DebugLog.debug(msg)
}
