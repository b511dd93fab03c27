/*
 * Builds the equalizer widget's RemoteViews from a running EQService. The switch image follows
 * isEqualizerEnabled, the text shows the bass level, a tap on the switch sends the toggle action
 * to the service, and a tap on the text opens EQActivity. The system's onUpdate draws nothing
 * itself; it sends a command broadcast limited to the app's package, carrying the widget ids for
 * performUpdate.
 */
package kx.com.app.equalizer.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import kx.com.app.equalizer.EQActivity;
import music.bassbooster.equalizer.R;
import net.fenvaro.eq.bassbooster.service.EQService;
import unnamed.BroadcastActions;
import unnamed.EqualizerController;
import unnamed.IntentFactory;

/** The older generation's equalizer widget: on/off button (toggles the service) and bass strength (opens EQActivity). */
public class EQAppWidgetProvider extends AppWidgetProvider {
    /**
     * A lazily created shared instance, separate from the instances the system creates for
     * broadcasts; its methods keep no state of their own.
     */
    private static EQAppWidgetProvider instance;

    public static synchronized EQAppWidgetProvider getInstance() {
        if (instance == null) instance = new EQAppWidgetProvider();
        return instance;
    }

    /** Asks the running service to draw the new widgets. */
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        context.sendBroadcast(new Intent("music.bassbooster.equalizer.musicservice").setPackage(context.getPackageName())
                .putExtra("command", "EQappwidgetupdate").putExtra("appWidgetIds", appWidgetIds));
    }

    public void update(EQService service) {
        performUpdate(service, null);
    }

    public void performUpdate(EQService service, int[] appWidgetIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(service);
        // Null ids mean every placed widget of this provider; with none placed, nothing is built
        // or pushed.
        int[] ids = appWidgetIds != null ? appWidgetIds : manager.getAppWidgetIds(new ComponentName(service, EQAppWidgetProvider.class));
        if (ids == null || ids.length == 0) return;
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.widget_eq);
        views.setImageViewResource(R.id.eq_widget_switch,
                service.isEqualizerEnabled() ? R.drawable.btn_eq_switch_on : R.drawable.btn_eq_switch_off);
        EqualizerController controller = service.getEqAudioEffect();
        // The engine's bass level divided by 10 in integer math, or 0 without an engine; 1000
        // shows 100.
        int bass = controller == null ? 0 : controller.getBassLevel() / 10;
        views.setTextViewText(R.id.eq_widget_text, service.getString(R.string.eq_widget_bass, bass));
        Intent toggle = new Intent(service, EQService.class).setAction(BroadcastActions.ActionRegistry.getInstance(service).getToggleAction());
        // From Android O on, the toggle goes through a foreground-service PendingIntent, because
        // starting services from the background is restricted there; older versions use a plain
        // service PendingIntent.
        views.setOnClickPendingIntent(R.id.eq_widget_switch, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? IntentFactory.foregroundServicePendingIntent(service, toggle) : IntentFactory.servicePendingIntent(service, toggle));
        // NEW_TASK is needed because the activity is started from a service, not from another
        // activity.
        Intent open = new Intent(service, EQActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.eq_widget_text, IntentFactory.activityPendingIntent(service, open));
        // Replaces the whole view of every id with this one.
        manager.updateAppWidget(ids, views);
    }
}
