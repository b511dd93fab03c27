/*
 * Drives the volume widget: four level buttons plus a readout of the current percent.
 * performUpdate passes the service's volumePercent, and resetVolumes passes 0. Both go through
 * updateViews, which labels the buttons, highlights the one whose level equals the percent,
 * formats the readout, and wires each button to an EQService volume action and the root view to
 * MainActivity. onUpdate only stores ids and broadcasts to registered receivers.
 */
package net.fenvaro.eq.bassbooster.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.activity.MainActivity
import net.fenvaro.eq.bassbooster.service.EQService
import unnamed.AppLogger
import unnamed.EqualizerThemeManager
import unnamed.IntentFactory
import unnamed.NotificationStyles
import unnamed.ThemeUtils
import unnamed.VolumeLevels
import unnamed.WidgetActions

class VolumeWidget : AppWidgetProvider() {

    private var appWidgetIds: IntArray? = null
    /**
     * Index i lines up volumeTextIds, volumeBgIds, clickActions and VolumeLevels.levels(). The
     * levels list therefore needs at least four entries, or indexing throws.
     */
    private val volumeTextIds = intArrayOf(
        R.id.tv_volume_01,
        R.id.tv_volume_02,
        R.id.tv_volume_03,
        R.id.tv_volume_04
    )

    private val volumeBgIds = intArrayOf(
        R.id.img_volume_bg_01,
        R.id.img_volume_bg_02,
        R.id.img_volume_bg_03,
        R.id.img_volume_bg_04
    )

    fun performUpdate(service: EQService) {
        AppLogger.log("VolumeWidget_performUpdate")

        updateViews(
            service,
            service.volumePercent
        )
    }

    private fun updateViews(context: EQService, percent: Int) {
        val widgetView = RemoteViews(
            context.packageName,
            R.layout.widget_volume
        )
        for (i in volumeTextIds.indices) {
            val id = volumeTextIds[i]
            val text = String.format(
                context.getString(R.string.equalizer2_format_big_notification_subtitle),
                VolumeLevels.levels()[i]
            )
            widgetView.setTextViewText(id, text)
        }
        // The fourth label is overwritten with the fixed text MAX after the loop formats it.
        widgetView.setTextViewText(R.id.tv_volume_04, "MAX")
        val theme = EqualizerThemeManager.currentTheme

        // With no current theme, the button images and text colours are left as the layout defines
        // them.
        if (theme != null) {
            widgetView.setImageViewResource(R.id.bgWidget, theme.volumeBackground)

            for (i in volumeTextIds.indices) {
                val id = volumeBgIds[i]
                // Highlighting needs exact equality. A percent that falls between levels lights no
                // button, and resetVolumes' 0 lights one only if some level is 0.
                val on = percent == VolumeLevels.levels()[i]
                widgetView.setImageViewResource(
                    id,
                    if (on) theme.volumeOnImage else theme.volumeOffImage
                )
                widgetView.setTextColor(
                    volumeTextIds[i],
                    ThemeUtils.color(context, if (on) theme.volumeOnColor else theme.volumeOffColor)
                )
            }

            widgetView.setTextColor(
                R.id.tv_current,
                ThemeUtils.color(context, theme.textColor)
            )
            widgetView.setTextColor(
                R.id.tv_current_percent,
                ThemeUtils.color(context, theme.textColor)
            )
        }


        // In big style, for example, 60 becomes the formatted subtitle and the separate percent
        // label is hidden. Otherwise the readout shows the bare "60" beside a visible percent
        // label.
        if (NotificationStyles.isBigStyle()) {
            widgetView.setTextViewText(
                R.id.tv_current,
                String.format(
                    context.getString(R.string.equalizer2_format_big_notification_subtitle),
                    percent
                )
            )
            widgetView.setViewVisibility(R.id.tv_current_percent, View.GONE)
        } else {
            widgetView.setTextViewText(R.id.tv_current, percent.toString())
            widgetView.setViewVisibility(R.id.tv_current_percent, View.VISIBLE)
        }

        // The order must match the button order, because actions are assigned by index.
        val clickActions = arrayOf(
            WidgetActions.from(context).volumeAction1(),
            WidgetActions.from(context).volumeAction2(),
            WidgetActions.from(context).volumeAction3(),
            WidgetActions.from(context).volumeAction4()
        )
        // If any step fails, it is logged and the views are still pushed below, keeping whatever
        // click handlers were set before the failure.
        try {
            for (i in volumeBgIds.indices) {
                val clickIntent =
                    IntentFactory.explicitIntent<EQService>(
                        context,
                        EQService::class.java
                    )
                clickIntent.action = clickActions[i]
                widgetView.setOnClickPendingIntent(
                    volumeBgIds[i], if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        IntentFactory.foregroundServicePendingIntent(context, clickIntent)
                    else IntentFactory.servicePendingIntent(context, clickIntent)
                )
            }

            val mainActivityIntent =
                IntentFactory.explicitIntent<MainActivity>(
                    context, MainActivity::class.java
                )

            val mainActivityPendingIntent: PendingIntent =
                IntentFactory.activityPendingIntent(
                    context,
                    mainActivityIntent
                )
            widgetView.setOnClickPendingIntent(R.id.rl_root, mainActivityPendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.logError(e)
        }

        // Instruct the widget manager to update the widget
        val appWidgetManager =
            AppWidgetManager.getInstance(context)
        if (appWidgetIds != null) {
            appWidgetManager.updateAppWidget(appWidgetIds, widgetView)
        } else {
            appWidgetManager.updateAppWidget(
                ComponentName(context, VolumeWidget::class.java),
                widgetView
            )
        }
    }

    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        this.appWidgetIds = appWidgetIds

        val intent = IntentFactory.actionIntent(context, tag)
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY)
        context.sendBroadcast(intent)
    }

    /**
     * Redraws with a 0 percent readout, whatever the service's current volume is.
     */
    fun resetVolumes(service: EQService) {
        updateViews(service, 0)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    companion object {
        /**
         * A lazily made singleton that is separate from the objects the system creates, so its
         * appWidgetIds stay null unless its own onUpdate runs.
         */
        private var instance : VolumeWidget? = null

        private val tag: String = VolumeWidget::class.java.simpleName

        // Lazy initialization
        @Synchronized
        fun getInstance(): VolumeWidget? {
            if (instance == null) {
                instance = VolumeWidget()
            }
            return instance
        }
    }
}
