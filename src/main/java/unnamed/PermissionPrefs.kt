package unnamed

import android.content.Context

/** Whether the system will still show the record-audio prompt. */
object PermissionPrefs {
    private const val KEY = "record_audio_can_ask_again"

    fun setCanAskAgain(context: Context, canAsk: Boolean) =
        context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit().putBoolean(KEY, canAsk).apply()

    fun canAskAgain(context: Context): Boolean =
        context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(KEY, true)
}
