/*
 * Builds the visualizer widget's RemoteViews from a running EQService: a single image whose lit or
 * plain background is chosen at each update, which opens EQActivity when tapped. onUpdate only
 * broadcasts a command within the app's package, carrying the ids. The image therefore changes
 * only when performUpdate is called, not when playback starts or stops.
 */
package kx.com.app.equalizer.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.RemoteViews;

import kx.com.app.equalizer.EQActivity;
import music.bassbooster.equalizer.R;
import net.fenvaro.eq.bassbooster.service.EQService;
import unnamed.IntentFactory;

/** The older generation's visualizer widget: lit while music plays through the enabled equalizer; opens EQActivity. */
public class VisualizerAppWidgetProvider extends AppWidgetProvider {
    private static VisualizerAppWidgetProvider instance;

    public static synchronized VisualizerAppWidgetProvider getInstance() {
        if (instance == null) instance = new VisualizerAppWidgetProvider();
        return instance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        context.sendBroadcast(new Intent("music.bassbooster.equalizer.musicservice").setPackage(context.getPackageName())
                .putExtra("command", "visualizerappwidgetupdate").putExtra("appWidgetIds", appWidgetIds));
    }

    public void update(EQService service) {
        performUpdate(service, null);
    }

    public void performUpdate(EQService service, int[] appWidgetIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(service);
        // Null ids select every placed widget of this provider; with none placed, nothing is
        // built.
        int[] ids = appWidgetIds != null ? appWidgetIds : manager.getAppWidgetIds(new ComponentName(service, VisualizerAppWidgetProvider.class));
        if (ids == null || ids.length == 0) return;
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Lit needs both an enabled equalizer and active music output, and a missing AudioManager
        // counts as not lit. isMusicActive reports music from any app, not only this one.
        boolean lit = service.isEqualizerEnabled() && audio != null && audio.isMusicActive();
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.widget_visualizer);
        views.setImageViewResource(R.id.visualizer_widget_image, lit ? R.drawable.widget_bg_1_on : R.drawable.widget_bg_1);
        Intent open = new Intent(service, EQActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.visualizer_widget_image, IntentFactory.activityPendingIntent(service, open));
        // Pushes the same view to every id.
        manager.updateAppWidget(ids, views);
    }
}
