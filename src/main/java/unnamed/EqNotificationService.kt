/*
 * Builds and posts the service's foreground notification. showNotification creates the
 * low-importance channel on Android O and later if it is missing, fills a custom RemoteViews with
 * the preset name, the bass and virtualizer percentages and eight action buttons, then promotes
 * the service with startForeground. Subclasses decide when to call it through updateNotification.
 * If startForeground throws, the same notification is posted as a plain one instead.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import music.bassbooster.equalizer.R

/**
 * Base of EQService: its foreground notification (id 1) showing the preset, bass and virtualizer,
 * with buttons that send the service's broadcast actions (preset -/+, on/off, bass -/+,
 * virtualizer -/+, exit).
 */
abstract class EqNotificationService : Service() {
    abstract fun updateNotification()

    fun showNotification(presetName: String?, bassPercent: Int, virtualizerPercent: Int, iconRes: Int, content: PendingIntent?) {
        // Returns without posting when the notification service is unavailable.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // The channel is created only once; later calls skip creation, so a changed channel name
        // string is not applied to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.notification_channel_eq), NotificationManager.IMPORTANCE_LOW))
        }
        // The format string takes the two percentages in this order, bass first.
        val subtitle = getString(R.string.notification_eq_subtitle, bassPercent, virtualizerPercent)
        val actions = BroadcastActions.getInstance(this)
        val views = RemoteViews(packageName, R.layout.notification_eq)
        views.setTextViewText(R.id.notification_title, presetName)
        views.setTextViewText(R.id.notification_subtitle, subtitle)
        views.setImageViewResource(R.id.notification_icon, iconRes)
        val buttons = mapOf(
            R.id.notification_previous to actions.previousPresetAction,
            R.id.notification_toggle to actions.toggleAction,
            R.id.notification_next to actions.nextPresetAction,
            R.id.notification_bass_down to actions.bassDownAction,
            R.id.notification_bass_up to actions.bassUpAction,
            R.id.notification_virtualizer_down to actions.virtualizerDownAction,
            R.id.notification_virtualizer_up to actions.virtualizerUpAction,
            R.id.notification_exit to actions.exitAction
        )
        // Request codes run from 1 to 8 in the map's declared order, one per button.
        var request = 1
        for ((id, action) in buttons) {
            // setPackage limits each broadcast to this app's own receivers.
            views.setOnClickPendingIntent(id, PendingIntent.getBroadcast(this, request++, Intent(action).setPackage(packageName), 0))
        }
        // NotificationConfig.current decides below whether the notification is marked ongoing.
        val config = NotificationConfig.current
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(iconRes)
            .setContentTitle(presetName)
            .setContentText(subtitle)
            .setCustomBigContentView(views)
            .setContentIntent(content)
            .setOngoing(config.ongoing)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        // startForeground can throw when the service is not allowed into the foreground at that
        // moment; the fallback still shows the notification, but the service stays in the
        // background.
        try {
            startForeground(NOTIFICATION_ID, notification)
        } catch (e: Exception) {
            DebugLog.error(e)
            manager.notify(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        /**
         * Used by both startForeground and the notify fallback, so either path replaces the same
         * notification.
         */
        const val NOTIFICATION_ID = 1
        const val CHANNEL = "eq_service"
    }
}
