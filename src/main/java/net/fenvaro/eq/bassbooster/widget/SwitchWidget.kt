/*
 * Drives the equalizer on/off widget. onUpdate only stores ids and broadcasts to registered
 * receivers, so the visible state is set when the service calls updateWidget or
 * updateWithOpenAction. updateWidget mirrors the service's enabled state and wires the tap to the
 * switch action. updateWithOpenAction always shows the off image and wires the tap to the open-eq
 * action. Both push to the stored ids, or to every widget of this provider.
 */
package net.fenvaro.eq.bassbooster.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.service.EQService
import unnamed.EqualizerThemeManager
import unnamed.IntentFactory
import unnamed.WidgetActions

class SwitchWidget : AppWidgetProvider() {
    /**
     * Null unless onUpdate ran on this same object, which is never the case for the getInstance
     * singleton unless the system invokes it.
     */
    private var appWidgetIds: IntArray? = null

    fun updateWidget(service: EQService) {
        val widgetView = RemoteViews(
            service.packageName,
            R.layout.widget_switch
        )

        // isEqualizerEnabled() picks the image: true shows switchOnImage, false shows switchOffImage.
        val on = service.isEqualizerEnabled()

        val theme = EqualizerThemeManager.currentTheme
        widgetView.setImageViewResource(
            R.id.switch_btn,
            if (on) theme.switchOnImage else theme.switchOffImage
        )
        widgetView.setImageViewResource(R.id.bg, theme.switchBackground)

        val intent = IntentFactory.explicitIntent<EQService>(
            service,
            EQService::class.java
        )
        intent.action = WidgetActions.from(service).switchAction()
        // Any failure while making the pending intent or pushing the views is only printed, and
        // the widget keeps its previous look.
        try {
            // From O on, the tap starts EQService as a foreground service, because background
            // service starts from a widget tap are not allowed there.
            widgetView.setOnClickPendingIntent(
                R.id.switch_btn, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    IntentFactory.foregroundServicePendingIntent(service, intent)
                else IntentFactory.servicePendingIntent(service, intent)
            )

            // Instruct the widget manager to update the widget
            val appWidgetManager = AppWidgetManager.getInstance(service)
            if (appWidgetIds != null) {
                appWidgetManager.updateAppWidget(appWidgetIds, widgetView)
            } else {
                appWidgetManager.updateAppWidget(
                    ComponentName(
                        service,
                        SwitchWidget::class.java
                    ), widgetView
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike updateWidget, this method has no try block, so failures here reach the caller.
     */
    fun updateWithOpenAction(service: EQService) {
        val widgetView = RemoteViews(
            service.packageName,
            R.layout.widget_switch
        )

        val theme =
            EqualizerThemeManager.currentTheme
        widgetView.setImageViewResource(R.id.switch_btn, theme.switchOffImage)
        widgetView.setImageViewResource(R.id.bg, theme.switchBackground)

        val intent = IntentFactory.explicitIntent<EQService>(
            service,
            EQService::class.java
        )
        intent.action = "music.bassbooster.equalizerwidget_open_eq_action"
        widgetView.setOnClickPendingIntent(
            R.id.switch_btn, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                IntentFactory.foregroundServicePendingIntent(service, intent)
            else IntentFactory.servicePendingIntent(service, intent)
        )

        // Instruct the widget manager to update the widget
        val appWidgetManager = AppWidgetManager.getInstance(service)
        if (appWidgetIds != null) {
            appWidgetManager.updateAppWidget(appWidgetIds, widgetView)
        } else {
            appWidgetManager.updateAppWidget(
                ComponentName(
                    service,
                    SwitchWidget::class.java
                ), widgetView
            )
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        this.appWidgetIds = appWidgetIds

        val intent = IntentFactory.actionIntent(context, tag)
        // Only receivers registered at runtime get this broadcast, not those declared in the
        // manifest.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY)
        context.sendBroadcast(intent)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    companion object {
        /**
         * Lazily created under the class lock. getInstance creates it once and then returns the
         * same object every time.
         */
        private var instance : SwitchWidget? = null

        private val tag: String = SwitchWidget::class.java.simpleName

        // Lazy initialization
        @Synchronized
        fun getInstance(): SwitchWidget? {
            if (instance == null) {
                instance = SwitchWidget()
            }

            return instance
        }
    }
}
