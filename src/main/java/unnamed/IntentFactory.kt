package unnamed

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/** Intents and PendingIntents of the app; an action intent is the package name + "." + name. */
object IntentFactory {
    private val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0

    @JvmStatic
    fun create(context: Context, cls: Class<*>) = Intent(context, cls)

    @JvmStatic
    fun <T> explicitIntent(context: Context, cls: Class<T>) = Intent(context, cls)

    @JvmStatic
    fun actionIntent(context: Context, name: String): Intent = Intent(context.packageName + "." + name).setPackage(context.packageName)

    @JvmStatic
    fun servicePendingIntentWithFlags(context: Context, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getService(context, 0, intent, flags)

    @JvmStatic
    fun legacyServicePendingIntent(context: Context, intent: Intent, flags: Int) = servicePendingIntentWithFlags(context, intent, flags)

    @JvmStatic
    fun servicePendingIntent(context: Context, intent: Intent) = servicePendingIntentWithFlags(context, intent, FLAGS)

    /** Only called on API 26+. */
    @JvmStatic
    fun foregroundServicePendingIntent(context: Context, intent: Intent): PendingIntent =
        PendingIntent.getForegroundService(context, 0, intent, FLAGS)

    @JvmStatic
    fun activityPendingIntent(context: Context, intent: Intent): PendingIntent = PendingIntent.getActivity(context, 0, intent, FLAGS)
}

object IntentUtils {
    /** A broadcast intent with this action. */
    @JvmStatic
    fun intent(context: Context, action: String) = Intent(action)

    @JvmStatic
    fun createIntent(context: Context, cls: Class<*>) = Intent(context, cls)
}

object WidgetIntents {
    /** A broadcast with this action for the app's own receivers (the service redraws the widgets). */
    @JvmStatic
    fun createIntent(context: Context, action: String): Intent = Intent(action).setPackage(context.packageName)
}

/** The service actions of the widget buttons (package name + suffix), handled by EQService. */
class WidgetActions private constructor(private val pkg: String) {
    fun switchAction() = pkg + "widget_switch_action"
    fun volumeAction1() = pkg + "widget_volume_action_1"
    fun volumeAction2() = pkg + "widget_volume_action_2"
    fun volumeAction3() = pkg + "widget_volume_action_3"
    fun volumeAction4() = pkg + "widget_volume_action_4"

    companion object {
        @JvmStatic
        fun from(context: Context) = WidgetActions(context.packageName)
    }
}
