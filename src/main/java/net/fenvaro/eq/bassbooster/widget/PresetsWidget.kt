/*
 * Drives a home-screen widget that lists presets. onUpdate stores the widget ids, sends an action
 * broadcast named after this class, and then calls performUpdate. performUpdate builds the views
 * in this order: the list is backed by UpdateService, theme images are applied, list taps are
 * routed to EQService through a shared template, and a background tap opens MainActivity. The
 * result is pushed to the stored ids, or to every widget of this provider when none are stored.
 */
package net.fenvaro.eq.bassbooster.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.widget.RemoteViews
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.activity.MainActivity
import net.fenvaro.eq.bassbooster.service.EQService
import net.fenvaro.eq.bassbooster.service.UpdateService
import unnamed.AppLogger
import unnamed.EqualizerTheme
import unnamed.EqualizerThemeManager
import unnamed.IntentFactory

class PresetsWidget : AppWidgetProvider() {

    /**
     * Ids from the most recent onUpdate on this object. Null makes performUpdate target every
     * placed widget of this provider.
     */
    private var appWidgetIds: IntArray? = null

    fun performUpdate(context: Context) {
        AppLogger.log("performUpdate")
        val widgetView = RemoteViews(context.packageName, R.layout.widget_presets_list)

        // Here we setup the intent which points to the UpdateService which will
        // provide the views for this collection.
        val intent = IntentFactory.explicitIntent(
            context,
            UpdateService::class.java
        )
        intent.putExtra("widgetIds", appWidgetIds)
        widgetView.setRemoteAdapter(R.id.widget_list, intent)

        val theme: EqualizerTheme? = EqualizerThemeManager.currentTheme
        if (theme != null) {
            widgetView.setImageViewResource(R.id.bgWidget, theme.getWidgetBackground())
            widgetView.setImageViewResource(R.id.img_title, theme.getTitleImage())
        }

        // Here we setup the a pending intent template. Individuals items of a collection
        // cannot setup their own pending intents, instead, the collection as a whole can
        // setup a pending intent template, and the individual items can set a fillInIntent
        // to create unique behavior on an item to item basis.

        val clickIntentTemplate = IntentFactory.explicitIntent(
            context,
            EQService::class.java
        )

        clickIntentTemplate.setAction("music.bassbooster.equalizerwidget_pick_preset_action")
        // On S and above the template must state its mutability, and it is mutable so that each
        // list item's fill-in intent can be merged into it. Versions below S skip that flag, and
        // versions below O use the legacy service form.
        val clickPendingTemplate: PendingIntent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            IntentFactory.servicePendingIntentWithFlags(
                context,
                clickIntentTemplate,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFactory.servicePendingIntentWithFlags(
                context, clickIntentTemplate,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            IntentFactory.legacyServicePendingIntent(
                context, clickIntentTemplate,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        widgetView.setPendingIntentTemplate(R.id.widget_list, clickPendingTemplate)

        val mainActivityIntent = IntentFactory.explicitIntent(
            context,
            MainActivity::class.java
        )
        val mainActivityPendingIntent = IntentFactory.activityPendingIntent(
            context,
            mainActivityIntent
        )
        widgetView.setOnClickPendingIntent(R.id.bgWidget, mainActivityPendingIntent)

        // Instruct the widget manager to update the widget
        val appWidgetManager: AppWidgetManager? =
            AppWidgetManager.getInstance(context)
        // After the views are replaced, the list is told its data changed, so the adapter service
        // refills the rows as well.
        if (appWidgetManager != null) {
            if (appWidgetIds != null) {
                appWidgetManager.updateAppWidget(appWidgetIds, widgetView)
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list)
            } else {
                // This path is taken when performUpdate runs on an object that never received
                // onUpdate.
                val ids = appWidgetManager.getAppWidgetIds(
                    ComponentName(
                        context,
                        PresetsWidget::class.java
                    )
                )
                appWidgetManager.updateAppWidget(ids, widgetView)
                appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Stored before performUpdate so that this call updates exactly the ids the system passed
        // in.
        this.appWidgetIds = appWidgetIds
        context.sendBroadcast(IntentFactory.actionIntent(context, tag))
        performUpdate(context)
    }

    companion object {

        /**
         * A lazily made singleton. It is a separate object from the ones the system creates for
         * onUpdate, so its appWidgetIds stay null unless its own onUpdate runs.
         */
        private var instance : PresetsWidget? = null

        private val tag: String = PresetsWidget::class.java.simpleName

        // Lazy initialization
        @Synchronized
        fun getInstance(): PresetsWidget? {
            if (instance == null) {
                instance = PresetsWidget()
            }

            return instance
        }
    }
}
