/*
 * Runs the audio effects (equalizer bands, bass boost, virtualizer, reverb and volume boost) as a
 * started and bound service, and keeps home-screen widgets, the status notification and open
 * screens in step with them. onCreate builds the effect controller, the media tracker and the
 * volume booster, then registers one broadcast receiver whose chain of checks handles toggle,
 * exit, preset stepping, bass and virtualizer steps, widget refreshes and volume changes;
 * onStartCommand handles exit and toggle for start intents. Clients talk to the EqualizerBinder,
 * which holds the service weakly and forwards to its methods. The field enabled is read back from
 * the controller after each enable or disable, and most changes end by refreshing widgets and the
 * notification; onDestroy releases the effects and then persists the levels.
 */
package net.fenvaro.eq.bassbooster.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import kx.com.app.equalizer.EQActivity;
import kx.com.app.equalizer.EqualizerActivity;
import kx.com.app.equalizer.widgets.EQAppWidgetProvider;
import kx.com.app.equalizer.widgets.VisualizerAppWidgetProvider;
import music.bassbooster.equalizer.R;
import net.fenvaro.eq.bassbooster.widget.PresetsWidget;
import net.fenvaro.eq.bassbooster.widget.SwitchWidget;
import net.fenvaro.eq.bassbooster.widget.VolumeWidget;

import unnamed.IntentFactory;
import unnamed.EqPreset;
import unnamed.StatusBarHelper;
import unnamed.EqStateTracker;
import unnamed.EqualizerController;
import unnamed.EqPreferences;
import unnamed.PresetRepository;
import unnamed.MediaUtils;
import unnamed.ServiceState;
import unnamed.VolumeSettings;
import unnamed.ReceiverRegistry;
import unnamed.DebugLog;
import unnamed.EqNotificationService;
import unnamed.BroadcastActions;
import unnamed.BandConfig;
import unnamed.TenBandConfig;
import unnamed.PlaybackActions;
import unnamed.SettingsUtils;

public class EQService extends EqNotificationService implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * System audio manager, fetched in onCreate and used only for the music stream.
     */
    public AudioManager audioManager;
    /**
     * Volume booster built in onCreate from the stored boost flag and gain; released in onDestroy
     * and when the equalizer is closed through EXIT_KEEP_RUNNING.
     */
    public VolumeSettings volumeBoost;
    /**
     * Cached copy of the controller's enabled state, read back from the controller after each
     * change rather than copied from the requested value.
     */
    public boolean enabled;
    /**
     * Started in onCreate with the controller; supplies the audio session id, the playing state
     * and the current track's title and artist.
     */
    public MediaUtils musicTracker;
    /**
     * Registered with the tracker's audio session id in onCreate and unregistered with that same
     * id in onDestroy.
     */
    public ReceiverRegistry effectController;
    /**
     * Created once in the constructor, so every onBind hands out the same binder.
     */
    public final IBinder binder;
    public EqualizerController equalizerSettings;
    /**
     * Name shown in the notification. An empty string means unresolved: updateNotification then
     * looks it up by matching the current bands against stored presets.
     */
    public String presetName;
    public SharedPreferences preferences;
    /**
     * Mirrors the enable_notification preference (default true); when false, updateNotification
     * cancels the notification instead of showing it.
     */
    public boolean notificationEnabled;
    public boolean vibrationEnabled;
    public Vibrator vibrator;
    public EQAppWidgetProvider appWidget;
    public SwitchWidget switchWidget;
    public PresetsWidget presetsWidget = PresetsWidget.Companion.getInstance();
    public VolumeWidget volumeWidget = VolumeWidget.Companion.getInstance();
    public VisualizerAppWidgetProvider visualizerWidget;
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructs the
     * service.
     */
    public Handler handler;
    /**
     * 第一次启动App
     */
    public static boolean firstRun = true;
    /**
     * Upper clamp for bass steps of 10, so 100 presses go from 0 to the top; the notification
     * shows the level divided by 10, so 1000 appears as 100.
     */
    public static int maxBassLevel = 1000;
    /**
     * Upper clamp for virtualizer steps, used in the same way as maxBassLevel.
     */
    public static int maxVirtualizerLevel = 1000;
    /** True from a client screen's end until the next one has connected. */
    public static boolean waitingForClient = false;
    public int proxy;
    public boolean viewCollapsed;
    public IBinder callback;

    public Runnable updateRunnable;
    public BroadcastReceiver commandReceiver;

    /**
     * Only wires fields and builds the callbacks; system services, preferences and effects are
     * obtained later, in onCreate.
     */
    public EQService() {
        this.presetName = "";
        this.binder = new EqualizerBinder(this);
        this.appWidget = EQAppWidgetProvider.getInstance();
        this.switchWidget = SwitchWidget.Companion.getInstance();
        this.visualizerWidget = VisualizerAppWidgetProvider.getInstance();
        this.vibrationEnabled = true;
        this.handler = new Handler();
        // Refreshes the visualizer and EQ widgets, and while the equalizer is enabled and music is
        // playing it reposts itself every 88 ms. Posting it once starts a refresh loop that ends
        // by itself when playback stops or the equalizer is turned off, after one last widget
        // update.
        this.updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (EQService.this.enabled && musicTracker != null && musicTracker.isPlaying()) {
                    handler.postDelayed(this, 88L);
                }
                visualizerWidget.update(EQService.this);
                appWidget.update(EQService.this);
            }
        };
        // One dispatcher for all registered actions. Widget commands carried in the command extra
        // are checked first, then intent actions are compared one after another, so the first
        // match wins and later branches are not tested.
        this.commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String command = intent.getStringExtra("command");
                if ("EQappwidgetupdate".equals(command)) {
                    final int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    EQService.this.appWidget.performUpdate(EQService.this, appWidgetIds);
                } else if ("EqSwitchappwidgetupdate".equals(command) || "EqSwitchappwidgetupdate2".equals(command)) {
                    EQService.this.switchWidget.updateWidget(EQService.this);
                } else if ("visualizerappwidgetupdate".equals(command)) {
                    final int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    EQService.this.visualizerWidget.performUpdate(EQService.this, appWidgetIds);
                } else if (BroadcastActions.ActionRegistry.getInstance(EQService.this).getExitAction().equals(intent.getAction())) {
                    EQService.this.getApplicationContext().sendBroadcast(new Intent("music.bassbooster.equalizer.exit"));
                    EQService.this.equalizerSettings.stop();
                    EQService.this.stopSelf();
                } else if (BroadcastActions.ActionRegistry.getInstance(EQService.this).getToggleAction().equals(intent.getAction())) {
                    // Flips the equalizer. The first toggle after the service was created also
                    // clears firstRun, which onCreate sets back to true.
                    if (EQService.firstRun && !EQService.this.enabled) {
                        EQService.this.setEqualizerEnabled(true);
                        EQService.firstRun = false;
                    } else if (EQService.this.enabled) {
                        EQService.this.setEqualizerEnabled(false);
                    } else {
                        EQService.this.setEqualizerEnabled(true);
                    }
                } else if (PlaybackActions.PlaybackActionNames.getPlayStateAction(EQService.this.getApplication()).equals(intent.getAction())) {
                    // A playback state change restarts the widget refresh loop, which keeps going
                    // only while music plays.
                    EQService.this.handler.post(EQService.this.updateRunnable);
                } else if (PlaybackActions.PlaybackActionNames.getExitAction().equals(intent.getAction())) {
                    EQService.this.getApplicationContext().sendBroadcast(new Intent("music.bassbooster.equalizer.exit"));
                    EQService.this.equalizerSettings.stop();
                    EQService.this.stopSelf();
                } else if (EXIT_KEEP_RUNNING.equals(intent.getAction())) {
                    // Turns the equalizer and the volume boost off and stores the boost as
                    // disabled, but leaves the service running; widgets, notification, open
                    // screens and the state tracker are then told.
                    EQService.this.equalizerSettings.setEnabled(false);
                    EQService.this.enabled = EQService.this.equalizerSettings.isEnabled();
                    if (EQService.this.volumeBoost != null) {
                        EQService.this.volumeBoost.release();
                    }
                    VolumeSettings.VolumePrefs.setEnabled(context, false);
                    EQService.this.appWidget.update(EQService.this);
                    EQService.this.switchWidget.updateWidget(EQService.this);
                    EQService.this.updateNotification();
                    EQService.this.sendBroadcast(new Intent("music.bassbooster.equalizer.updateui"));
                    EQService.this.sendBroadcast(new Intent(BroadcastActions.ActionRegistry.getInstance(context).getEqClosedAction()));
                    if (EQService.this.vibrationEnabled) {
                        // Pattern {0, 30} with repeat -1: start at once, vibrate for 30 ms, play
                        // once.
                        EQService.this.vibrator.vibrate(new long[]{0L, 30L}, -1);
                    }
                    EQService.this.handler.post(EQService.this.updateRunnable);
                    EqStateTracker.Companion.getInstance().onServiceClosed(EQService.this, false);
                } else if (BroadcastActions.ActionRegistry.getInstance(EQService.this).getPreviousPresetAction().equals(intent.getAction())) {
                    if (EQService.this.enabled) {
                        List<EqPreset> mPresets;
                        // The preset list follows the screen mode: the full-screen activity's
                        // static list or the other activity's. Either can be null when that
                        // activity never loaded it, and then the stored presets are read instead.
                        if (EQService.this.preferences.getBoolean("full_screen_model", false)) {
                            mPresets = EqualizerActivity.presets;
                        } else {
                            mPresets = EQActivity.presetEqualizers;
                        }
                        if (mPresets == null) {
                            mPresets = new PresetRepository(EQService.this).getPresets();
                        }
                        if (mPresets.isEmpty()) return;
                        // findMatchingPreset gives -1 for custom levels, so stepping back from
                        // custom gives -2 and wraps to the last preset. From index 0 it also
                        // wraps: with 5 presets, 0 becomes 4.
                        int index = EQService.this.findMatchingPreset(mPresets);
                        --index;
                        if (index < 0) {
                            index = mPresets.size() - 1;
                        }
                        final Intent intent2 = new Intent(BroadcastActions.ActionRegistry.getInstance(EQService.this).getPresetChangedAction());
                        intent2.putExtra("eq_position", index);
                        // The index is saved and the custom flag cleared before the new position
                        // is broadcast as eq_position.
                        SettingsUtils.savePresetIndex(EQService.this, index);
                        SettingsUtils.setCustomPreset(EQService.this, false);
                        EQService.this.sendBroadcast(intent2);
                        // Writes each preset band into the controller's own level array, which
                        // saveSettings later persists, and applies it band by band.
                        for (int i = 0; i < BandConfig.getBandCount(); ++i) {
                            EQService.this.equalizerSettings.getBandLevels()[i] = mPresets.get(index).getBandLevel(i);
                            EQService.this.setBandLevel(i, EQService.this.equalizerSettings.getBandLevels()[i]);
                        }
                        EQService.this.presetName = mPresets.get(index).getName();
                        EQService.this.presetsWidget.performUpdate(EQService.this);
                        EQService.this.updateNotification();
                        EQService.this.appWidget.update(EQService.this);
                        EQService.this.switchWidget.updateWidget(EQService.this);
                    } else {
                        // While the equalizer is disabled, the preset and level buttons only
                        // collapse the status bar and show a toast asking the user to enable the
                        // equalizer.
                        StatusBarHelper.Companion.collapse(EQService.this.getApplicationContext());
                        Toast.makeText(EQService.this.getApplicationContext(), EQService.this.getResources().getString(R.string.enable_eq_toast_notice), Toast.LENGTH_SHORT).show();
                    }
                } else if (BroadcastActions.ActionRegistry.getInstance(EQService.this).getNextPresetAction().equals(intent.getAction())) {
                    if (EQService.this.enabled) {
                        List<EqPreset> mPresets;
                        if (EQService.this.preferences.getBoolean("full_screen_model", false)) {
                            mPresets = EqualizerActivity.presets;
                        } else {
                            mPresets = EQActivity.presetEqualizers;
                        }
                        if (mPresets == null) {
                            mPresets = new PresetRepository(EQService.this).getPresets();
                        }
                        if (mPresets.isEmpty()) return;
                        // Stepping forward from custom (-1) lands on 0, and the last preset wraps
                        // to 0: with 5 presets, 4 becomes 0.
                        int index = EQService.this.findMatchingPreset(mPresets);
                        ++index;
                        if (index >= mPresets.size()) {
                            index = 0;
                        }
                        final Intent intent2 = new Intent(BroadcastActions.ActionRegistry.getInstance(EQService.this).getPresetChangedAction());
                        intent2.putExtra("eq_position", index);
                        SettingsUtils.savePresetIndex(EQService.this, index);
                        SettingsUtils.setCustomPreset(EQService.this, false);
                        EQService.this.sendBroadcast(intent2);
                        for (int i = 0; i < BandConfig.getBandCount(); ++i) {
                            // If the controller has no band levels, this stops before the name,
                            // notification or widgets are updated.
                            if (EQService.this.equalizerSettings.getBandLevels().length > 0) {
                                EQService.this.equalizerSettings.getBandLevels()[i] = mPresets.get(index).getBandLevel(i);
                                EQService.this.setBandLevel(i, EQService.this.equalizerSettings.getBandLevels()[i]);
                            } else {
                                return;
                            }
                        }
                        EQService.this.presetName = mPresets.get(index).getName();
                        EQService.this.presetsWidget.performUpdate(EQService.this);
                        EQService.this.updateNotification();
                        EQService.this.appWidget.update(EQService.this);
                        EQService.this.switchWidget.updateWidget(EQService.this);
                    } else {
                        StatusBarHelper.Companion.collapse(EQService.this.getApplicationContext());
                        Toast.makeText(EQService.this.getApplicationContext(), EQService.this.getResources().getString(R.string.enable_eq_toast_notice), Toast.LENGTH_SHORT).show();
                    }
                } else if (BroadcastActions.ActionRegistry.getInstance(EQService.this).getBassDownAction().equals(intent.getAction())) {
                    if (EQService.this.enabled) {
                        // Bass moves in steps of 10 within 0..maxBassLevel: at 5, down gives
                        // max(-5, 0) = 0; at 995, up gives min(1005, 1000) = 1000. The new value
                        // is broadcast as bundle_bass_boost.
                        final int bass = Math.max(EQService.this.equalizerSettings.getBassLevel() - 10, 0);
                        EQService.this.setBassLevel(bass, true);
                        final Intent intent2 = new Intent(BroadcastActions.ActionRegistry.getInstance(EQService.this).getBassChangedAction());
                        intent2.putExtra("bundle_bass_boost", bass);
                        EQService.this.sendBroadcast(intent2);
                        EQService.this.updateNotification();
                    } else {
                        StatusBarHelper.Companion.collapse(EQService.this.getApplicationContext());
                        Toast.makeText(EQService.this.getApplicationContext(), EQService.this.getResources().getString(R.string.enable_eq_toast_notice), Toast.LENGTH_SHORT).show();
                    }
                } else if (BroadcastActions.ActionRegistry.getInstance(EQService.this).getBassUpAction().equals(intent.getAction())) {
                    if (EQService.this.enabled) {
                        final int bass = Math.min(EQService.this.equalizerSettings.getBassLevel() + 10, EQService.maxBassLevel);
                        EQService.this.setBassLevel(bass, true);
                        final Intent intent2 = new Intent(BroadcastActions.ActionRegistry.getInstance(EQService.this).getBassChangedAction());
                        intent2.putExtra("bundle_bass_boost", bass);
                        EQService.this.sendBroadcast(intent2);
                        EQService.this.updateNotification();
                    } else {
                        StatusBarHelper.Companion.collapse(EQService.this.getApplicationContext());
                        Toast.makeText(EQService.this.getApplicationContext(), EQService.this.getResources().getString(R.string.enable_eq_toast_notice), Toast.LENGTH_SHORT).show();
                    }
                } else if (BroadcastActions.ActionRegistry.getInstance(EQService.this).getVirtualizerDownAction().equals(intent.getAction())) {
                    if (EQService.this.enabled) {
                        // The virtualizer uses the same step of 10, clamped to
                        // 0..maxVirtualizerLevel, and broadcasts the new value as
                        // bundle_virtualizer.
                        final int virtual = Math.max(EQService.this.equalizerSettings.getVirtualizerLevel() - 10, 0);
                        EQService.this.setVirtualizerLevel(virtual, true);
                        final Intent intent2 = new Intent(BroadcastActions.ActionRegistry.getInstance(EQService.this).getVirtualizerChangedAction());
                        intent2.putExtra("bundle_virtualizer", virtual);
                        EQService.this.sendBroadcast(intent2);
                        EQService.this.updateNotification();
                    } else {
                        StatusBarHelper.Companion.collapse(EQService.this.getApplicationContext());
                        Toast.makeText(EQService.this.getApplicationContext(), EQService.this.getResources().getString(R.string.enable_eq_toast_notice), Toast.LENGTH_SHORT).show();
                    }
                } else if (BroadcastActions.ActionRegistry.getInstance(EQService.this).getVirtualizerUpAction().equals(intent.getAction())) {
                    if (EQService.this.enabled) {
                        final int virtual = Math.min(EQService.this.equalizerSettings.getVirtualizerLevel() + 10, EQService.maxVirtualizerLevel);
                        EQService.this.setVirtualizerLevel(virtual, true);
                        final Intent intent2 = new Intent(BroadcastActions.ActionRegistry.getInstance(EQService.this).getVirtualizerChangedAction());
                        intent2.putExtra("bundle_virtualizer", virtual);
                        EQService.this.sendBroadcast(intent2);
                        EQService.this.updateNotification();
                    } else {
                        StatusBarHelper.Companion.collapse(EQService.this.getApplicationContext());
                        Toast.makeText(EQService.this.getApplicationContext(), EQService.this.getResources().getString(R.string.enable_eq_toast_notice), Toast.LENGTH_SHORT).show();
                    }
                } else if ("music.bassbooster.equalizer.EQActivity.pre".equals(intent.getAction())) {
                    // Reached from the notification's pending intent. FLAG_ACTIVITY_NEW_TASK is
                    // needed to start an activity from a service context; listeners are then told
                    // and the status bar collapses.
                    EQService.this.startActivity(new Intent(EQService.this, EQActivity.class).setAction("music.bassbooster.equalizer.EQActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    EQService.this.sendBroadcast(new Intent("music.bassbooster.equalizer.EQActivity"));
                    StatusBarHelper.Companion.collapse(EQService.this.getApplicationContext());
                } else if (ServiceJobs.PRESET_UPDATE_ACTION.equals(intent.getAction())) {
                    // Re-applies the stored levels through ServiceJobs.
                    ServiceJobs.applyStoredLevels(EQService.this);
                } else if (IntentFactory.actionIntent(context, "PresetsWidget").getAction().equals(intent.getAction())) {
                    presetsWidget.performUpdate(EQService.this);
                } else if (IntentFactory.actionIntent(context, "SwitchWidget").getAction().equals(intent.getAction())) {
                    switchWidget.updateWidget(EQService.this);
                } else if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())
                        || IntentFactory.actionIntent(context, "VolumeWidget").getAction().equals(intent.getAction())) {
                    // Both system volume changes and the volume widget rebroadcast the current
                    // music stream volume, limited to this package and keyed by getVolumeExtraKey,
                    // then call ServiceJobs.updateVolume.
                    sendBroadcast(new Intent(BroadcastActions.ActionRegistry.getInstance(context).getVolumeLevelAction()).setPackage(getPackageName())
                            .putExtra(getVolumeExtraKey(), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
                    ServiceJobs.updateVolume(EQService.this);
                }
            }
        };
    }

    /**
     * Extra key under which the volume-level broadcast carries the stream volume.
     */
    public static String getVolumeExtraKey() {
        return "volume_level_key";
    }

    public EqualizerController getEqAudioEffect() {
        return equalizerSettings;
    }

    public void refreshNotification() {
        updateNotification();
    }

    /** The volume the widget shows: system volume in percent, plus the boost above 100 %. */
    public int getVolumePercent() {
        final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer percent: max 15 and volume 15 give 100, and volume 7 gives 46 because the
        // division truncates. A max of 0 yields 0 instead of dividing by zero. Boost is added only
        // at 100 % or more: a stored value of 50 of 100 then gives 150.
        int percent = max > 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max : 0;
        if (percent >= 100 && VolumeSettings.VolumePrefs.isEnabled(this)) {
            percent += VolumeSettings.VolumePrefs.getValue(this) * 100 / VolumeSettings.VolumePrefs.getMax();
        }
        return percent;
    }

    /** The Kotlin volume page's boost (0..VolumePrefs.getMax(), 0 = off). */
    public void setVolumeLevel(final int boost) {
        // The value and the enabled flag are stored first, then gain and on/off are applied to the
        // live booster, so a boost of 0 both stores and applies off.
        VolumeSettings.VolumePrefs.setValue(this, boost);
        VolumeSettings.VolumePrefs.setEnabled(this, boost > 0);
        volumeBoost.setGain(boost);
        volumeBoost.setEnabled(boost > 0);
        ServiceJobs.updateVolume(this);
    }

    /**
     * Flattens the bands and clears the preset name so it is resolved again, then sets bass and
     * virtualizer to 0. Only the virtualizer call refreshes the notification, and it then shows
     * all the reset values.
     */
    public void resetEffects() {
        equalizerSettings.resetBandLevels();
        equalizerSettings.applyBandLevels();
        presetName = "";
        setBassLevel(0, false);
        setVirtualizerLevel(0, true);
    }

    /**
     * Refreshes the four widgets that show effect and volume state.
     */
    public void updateWidgets() {
        appWidget.update(this);
        switchWidget.updateWidget(this);
        presetsWidget.performUpdate(this);
        volumeWidget.performUpdate(this);
    }

    public boolean isEqualizerEnabled() {
        return this.enabled;
    }

    /**
     * Persists the enabled flag, band levels, reverb preset, bass and virtualizer levels; does
     * nothing when no controller was ever created.
     */
    public final void saveSettings() {
        if (equalizerSettings == null) return;
        EqPreferences.saveEnabled(this, enabled);
        EqPreferences.saveBandLevels(this, equalizerSettings.getBandLevels());
        EqPreferences.saveReverbPreset(this, equalizerSettings.getReverbPreset());
        EqPreferences.saveBassLevel(this, equalizerSettings.getBassLevel());
        EqPreferences.saveVirtualizerLevel(this, equalizerSettings.getVirtualizerLevel());
    }

    public void setBandLevel(final int band, final int level) {
        equalizerSettings.setBandLevel(band, level);
    }

    /**
     * fromEQ decides only whether the notification is refreshed; the EQ widget is refreshed in
     * both cases.
     */
    public void setBassLevel(final int level, final boolean fromEQ) {
        equalizerSettings.setBassLevel(level);
        appWidget.update(this);
        if (fromEQ) {
            updateNotification();
        }
    }

    /**
     * ServiceJobs runs before the controller is switched. Because enabled is read back from the
     * controller, a refused enable shows as off in the widgets, the notification and the updateui
     * broadcast. Posting updateRunnable restarts the widget refresh loop.
     */
    public void setEqualizerEnabled(final boolean use) {
        ServiceJobs.equalizerEnable(this, use);
        equalizerSettings.setEnabled(use);
        this.enabled = equalizerSettings.isEnabled();
        appWidget.update(this);
        switchWidget.updateWidget(this);

        updateNotification();
        sendBroadcast(new Intent("music.bassbooster.equalizer.updateui"));
        handler.post(updateRunnable);
        EqStateTracker.Companion.getInstance().onEnabledChanged(this, enabled);
    }

    /**
     * Unlike setBassLevel, this does not refresh the EQ widget.
     */
    public void setVirtualizerLevel(final int level, final boolean fromEQ) {
        equalizerSettings.setVirtualizerLevel(level);
        if (fromEQ) {
            updateNotification();
        }
    }

    /**
     * Sets the music stream volume without sound or vibration feedback. A SecurityException from
     * the system is printed and ignored, and the widget is refreshed either way.
     */
    public final void setStreamVolume(final int index) {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        appWidget.update(this);
    }

    /**
     * Stops the effects before stopSelf; release and saving happen later in onDestroy.
     */
    public void shutdown() {
        equalizerSettings.stop();

        stopSelf();
    }

    @Override
    public void updateNotification() {

        if (this.notificationEnabled) {

            if (this.presetName.equals("")) {
                final List<EqPreset> presets = new PresetRepository(this).getPresets();
                final int index = this.findMatchingPreset(presets);
                if (index == -1) {
                    this.presetName = this.getString(R.string.custom);
                } else {
                    this.presetName = presets.get(index).getName();
                }
            }
            PendingIntent pendingIntent = null;

            try {
                pendingIntent = PendingIntent
                        .getBroadcast(this, 0,
                                new Intent(
                                        "music.bassbooster.equalizer.EQActivity.pre"),
                                0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showNotification(this.presetName, this.equalizerSettings.getBassLevel() / 10,
                    this.equalizerSettings.getVirtualizerLevel() / 10,
                    this.enabled ? R.drawable.zeq_notification_on : R.drawable.zeq_notification_off,
                    pendingIntent);
        } else {
            cancelNotification();
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            try {
                // Sent before this service's own receiver is registered, so the service does not
                // receive its own broadcast.
                sendBroadcast(new Intent(PlaybackActions.PlaybackActionNames.getExitAction()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Keeps the vibration, notification and ten-band settings current while the service
            // lives.
            this.preferences.registerOnSharedPreferenceChangeListener(this);
            this.notificationEnabled = this.preferences.getBoolean("enable_notification", true);
            this.vibrationEnabled = this.preferences.getBoolean("enable_vibration", true);
            // If the controller cannot be built or an effect fails to initialise, only a toast is
            // shown. enabled then keeps its default false, because the stored flag is read last.
            try {
                this.equalizerSettings = new EqualizerController(this);
                equalizerSettings.initEqualizer();
                equalizerSettings.initBassBoost();
                equalizerSettings.initVirtualizer();
                equalizerSettings.initReverb();
                equalizerSettings.applyBandLevels();
                this.enabled = EqPreferences.isEnabled(this);
            } catch (Exception e) {
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.error_no_equalizer),
                        Toast.LENGTH_SHORT).show();
            }
            this.volumeBoost = new VolumeSettings();
            this.volumeBoost.init(VolumeSettings.VolumePrefs.isEnabled(this),
                    VolumeSettings.VolumePrefs.getGain(this), 0);
            (this.musicTracker = new MediaUtils(this,
                    this.equalizerSettings)).start();
            // Band level range changes reach the booster together with the stored boost flag.
            this.musicTracker.setOnBandLevelRangeListener(new MediaUtils.OnBandLevelRangeListener() {
                @Override
                public void onBandLevelRange(final int bandLevelRange) {
                    EQService.this.volumeBoost.update(bandLevelRange,
                            VolumeSettings.VolumePrefs.isEnabled(EQService.this));
                }
            });
            this.musicTracker.setOnOverrideListener(new MediaUtils.OnOverrideListener() {
                @Override
                public void onOverride(final boolean overridden) {
                    // When the tracker reports an override and the stored boost is on, switching
                    // the booster off and on again reapplies it.
                    if (overridden
                            && VolumeSettings.VolumePrefs
                            .isEnabled(EQService.this)) {
                        EQService.this.volumeBoost.setEnabled(false);
                        EQService.this.volumeBoost.setEnabled(true);
                    }
                }
            });
            (this.effectController = new ReceiverRegistry()).register(this,
                    this.musicTracker.getAudioSessionId());
            // An action reaches onReceive only if it is added here. The widget actions are built
            // with IntentFactory in the same way onReceive rebuilds them for comparison.
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter
                    .addAction("music.bassbooster.equalizer.musicservice");
            intentFilter.addAction(PlaybackActions.PlaybackActionNames.getExitAction());
            intentFilter.addAction(BroadcastActions.ActionRegistry.getInstance(this).getExitAction());
            intentFilter.addAction(BroadcastActions.ActionRegistry.getInstance(this).getToggleAction());
            intentFilter.addAction(PlaybackActions.PlaybackActionNames.getPlayStateAction(getApplication()));
            intentFilter.addAction(BroadcastActions.ActionRegistry.getInstance(this).getPreviousPresetAction());
            intentFilter.addAction(BroadcastActions.ActionRegistry.getInstance(this).getNextPresetAction());
            intentFilter.addAction(BroadcastActions.ActionRegistry.getInstance(this).getBassDownAction());
            intentFilter.addAction(BroadcastActions.ActionRegistry.getInstance(this).getBassUpAction());
            intentFilter.addAction(BroadcastActions.ActionRegistry.getInstance(this).getVirtualizerDownAction());
            intentFilter.addAction(BroadcastActions.ActionRegistry.getInstance(this).getVirtualizerUpAction());
            intentFilter.addAction(EQService.EXIT_KEEP_RUNNING);
            intentFilter.addAction("music.bassbooster.equalizer.EQActivity.pre");
            intentFilter.addAction(ServiceJobs.PRESET_UPDATE_ACTION);
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            for (String widget : new String[]{"PresetsWidget", "SwitchWidget", "VolumeWidget"}) {
                intentFilter.addAction(IntentFactory.actionIntent(this, widget).getAction());
            }
            try {
                this.registerReceiver(this.commandReceiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tracker hears of creation before setEqualizerEnabled re-applies the stored
            // state, which also refreshes the widgets and notification and posts the refresh loop.
            EqStateTracker.Companion.getInstance().onServiceCreated(this, enabled);
            this.setEqualizerEnabled(this.enabled);
            ServiceState.setRunning(this, true);
            // Reset on each creation that gets this far, so the first toggle is treated as the
            // first one again.
            EQService.firstRun = true;
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (this.volumeBoost != null) {
            this.volumeBoost.release();
        }
        EqStateTracker.Companion.getInstance().onServiceDestroyed(this);
        try {
            unregisterReceiver(this.commandReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        this.switchWidget.updateWidget(this);
        this.appWidget.update(this);
        this.visualizerWidget.update(this);
        ServiceState.setRunning(this, false);
        if (this.musicTracker != null) {
            this.musicTracker.stop();
        }
        if (this.effectController != null) {
            this.effectController.unregister(this,
                    this.musicTracker.getAudioSessionId());
        }
        if (this.equalizerSettings != null) {
            this.equalizerSettings.stop();
            this.equalizerSettings.release();
        }
        this.saveSettings();
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if ("enable_vibration".equals(key)) {
            this.vibrationEnabled = this.preferences.getBoolean("enable_vibration",
                    true);
        } else if ("enable_notification".equals(key)) {
            this.notificationEnabled = this.preferences.getBoolean("enable_notification",
                    true);
            updateNotification();
        } else if ("enable_changed_ten".equals(key)) {
            final boolean isOpenTenEq = this.preferences.getBoolean("enable_changed_ten",
                    true);
            if (isOpenTenEq == TenBandConfig.Companion.getInstance().isEnabled()) return;
            //添加判断是否与之前的值一致，如果一致直接返回，否则走下面逻辑
            EqPreferences.saveBandLevels(this, equalizerSettings.getBandLevels());
            if (isOpenTenEq) {
                TenBandConfig.Companion.getInstance().setEnabled(true);
            } else {
                TenBandConfig.Companion.getInstance().setEnabled(false);
            }
            DebugLog.debug("ENABLE_CHANGED_TEN_isOpenTenEq=" + isOpenTenEq);
            equalizerSettings.releaseEqualizer();
            equalizerSettings.initEqualizer();
            equalizerSettings.resetBandLevels();
            equalizerSettings.applyBandLevels();
            equalizerSettings.setEnabled(enabled);
            enabled = equalizerSettings.isEnabled();
            appWidget.update(this);
            switchWidget.updateWidget(this);
            handler.post(updateRunnable);
            //发送改变频段的广播，更新EQ界面
            sendBroadcast(new Intent(BroadcastActions.ActionRegistry.getInstance(this).getBandCountChangedAction()));
        }
    }

    /**
     * Action that closes the equalizer but leaves the service running; onReceive handles it.
     */
    public static final String EXIT_KEEP_RUNNING = "com.example.equalizer.or.musicplayer.close.eq.service";

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        appWidget.update(this);
        switchWidget.updateWidget(this);
        visualizerWidget.update(this);
        if (intent != null) {
            final String action = intent.getAction();
            if (BroadcastActions.ActionRegistry.getInstance(this).getExitAction().equals(action)) {
                getApplicationContext()
                        .sendBroadcast(new Intent("music.bassbooster.equalizer.exit"));
                equalizerSettings.stop();
                stopSelf();
            } else if (ServiceJobs.handle(this, intent)) {
                DebugLog.debug("widget action " + action);
            } else if (BroadcastActions.ActionRegistry.getInstance(this).getToggleAction().equals(action)) {
                if (firstRun && !enabled) {
                    setEqualizerEnabled(true);
                    firstRun = false;
                } else {
                    if (enabled) {
                        setEqualizerEnabled(false);
                    } else {
                        setEqualizerEnabled(true);
                    }
                }

            }


        }
        return START_STICKY;
    }

    /**
     * True only when every band in the current band count equals the preset's level; with a band
     * count of 0, any preset matches. The controller's array must hold at least that many bands.
     */
    public final boolean matchesPreset(final List<EqPreset> mPresets, final int index) {
        boolean matches = true;
        for (int i = 0; i < BandConfig.getBandCount(); ++i) {
            if (equalizerSettings.getBandLevels()[i] != mPresets.get(index)
                    .getBandLevel(i)) {
                matches = false;
            }
            if (!matches) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels NOTIFICATION_ID and also leaves the foreground state, removing its notification.
     */
    public void cancelNotification() {
        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            try {
                notificationManager.cancel(NOTIFICATION_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.stopForeground(true);
    }

    /**
     * Returns the first index whose levels all match, or -1 for custom, so with duplicate presets
     * the earlier one wins: levels matching presets 2 and 5 give 2.
     */
    public final int findMatchingPreset(final List<EqPreset> mPresets) {
        for (int index = 0; index < mPresets.size(); ++index) {
            if (this.matchesPreset(mPresets, index)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Binder given to clients. It holds the service through a weak reference so the binder does
     * not keep the service reachable, and each call forwards to the service's fields or methods.
     */
    public static class EqualizerBinder extends IEQService.Stub {

        public WeakReference<EQService> serviceRef;

        public EqualizerBinder(EQService service) {

            this.serviceRef = new WeakReference<>(service);

        }

        @Override
        public void setEqualizerEnabled(final boolean enabled) {
            Log.e("setBandLevel", "before setEqualizer：" + enabled);
            this.serviceRef.get().setEqualizerEnabled(enabled);
            Log.e("setBandLevel", "after setEqualizer：" + serviceRef.get().enabled);
        }

        @Override
        public void setReverbPreset(final int preset) {
            // The int is narrowed to short, so values outside the short range wrap.
            serviceRef.get().equalizerSettings.setReverbPreset((short) preset);
        }

        @Override
        public void saveSettings() {
            serviceRef.get().saveSettings();
        }

        @Override
        public int getBandLevel(final int band) {
            // Reads the controller's array directly; band must lie within its length.
            return serviceRef.get().equalizerSettings.getBandLevels()[band];
        }

        @Override
        public int getReverbPreset() {
            return serviceRef.get().equalizerSettings.getReverbPreset();
        }

        @Override
        public String getTrackTitle() {
            return serviceRef.get().musicTracker.getTrackTitle();
        }

        @Override
        public void setStreamVolume(final int index) {
            serviceRef.get().setStreamVolume(index);
        }

        @Override
        public void setBandLevel(final int band, final int level) {
            if (serviceRef != null)
                serviceRef.get().setBandLevel(band, level);
        }

        @Override
        public int getBassLevel() {
            return serviceRef.get().equalizerSettings.getBassLevel();
        }

        @Override
        public void shutdown() {
            serviceRef.get().shutdown();
        }

        @Override
        public String getTrackArtist() {
            return serviceRef.get().musicTracker.getTrackArtist();
        }

        @Override
        public String getBandLevelsText() {
            // Band levels as text in Arrays.toString form, for example [0, 300, -150].
            return Arrays.toString(serviceRef.get().equalizerSettings.getBandLevels());
        }

        @Override
        public void setVirtualizerLevel(final int value, final boolean fromUser) {
            serviceRef.get().setVirtualizerLevel(value, fromUser);
        }

        @Override
        public void setBassLevel(final int value, final boolean fromUser) {
            if (serviceRef != null)
                serviceRef.get().setBassLevel(value, fromUser);
        }

        @Override
        public boolean isEqualizerEnabled() {
            return serviceRef.get().enabled;
        }

        @Override
        public void setPresetName(final String presetName) {
            // A null name is ignored. An empty one makes the following updateNotification resolve
            // the name from the presets.
            if (presetName != null) {
                serviceRef.get().presetName = presetName;
                serviceRef.get().updateNotification();
            }
        }

        @Override
        public void setBoostEnabled(final boolean enabled) {
            DebugLog.error("setBoostEnable_isEnable=" + enabled);
            final EQService service = serviceRef.get();
            if (service != null) {
                service.volumeBoost.setEnabled(enabled);
            }
        }

        @Override
        public int getVirtualizerLevel() {
            return serviceRef.get().equalizerSettings.getVirtualizerLevel();
        }

        @Override
        public String[] getFrequencyLabels() {
            return BandConfig.getFrequencyLabels();
        }

        @Override
        public int getStreamVolume() {
            return serviceRef.get().audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public void setBoostGain(final int gain) {
            DebugLog.info("setBoostGain_gain=" + gain);
            final EQService service = serviceRef.get();
            if (service != null) {
                service.volumeBoost.setGain(gain);
            }
        }

        @Override
        public void onClientDestroyed() {
            EQService.waitingForClient = true;
        }

        @Override
        public void setProxy(final int proxy) {
            serviceRef.get().proxy = proxy;
        }

        @Override
        public void setViewCollapsed(final boolean collapsed) {
            serviceRef.get().viewCollapsed = collapsed;
        }

        @Override
        public void setCallback(final IBinder callback) {
            serviceRef.get().callback = callback;
        }

        @Override
        public String getTrackName() {
            return getTrackTitle();
        }

        @Override
        public String getArtistName() {
            return getTrackArtist();
        }

        @Override
        public void setBassAndVirtualizer(final int bass, final int virtualizer) {
            // Sets bass without a notification refresh and then the virtualizer with one, so the
            // notification is refreshed only once.
            serviceRef.get().setBassLevel(bass, false);
            serviceRef.get().setVirtualizerLevel(virtualizer, true);
        }

        @Override
        public void setVolumeLevel(final int boost) {
            serviceRef.get().setVolumeLevel(boost);
        }

        @Override
        public void setBassStrength(final int strength) {
            // Routes through this binder's own setter with fromUser true, so the notification is
            // refreshed.
            setBassLevel(strength, true);
        }

        @Override
        public void setVirtualizerStrength(final int strength) {
            setVirtualizerLevel(strength, true);
        }

        @Override
        public void setPreset(final int index) {
            // ServiceJobs applies the preset at this index to the service.
            ServiceJobs.applyPreset(serviceRef.get(), index, -1);
        }

        @Override
        public boolean isBassEnabled() {
            return serviceRef.get().equalizerSettings.isBassEnabled();
        }

        @Override
        public void setBassEnabled(final boolean enabled) {
            ServiceJobs.bassEnable(serviceRef.get(), enabled);
        }

        @Override
        public void resetEffects() {
            serviceRef.get().resetEffects();
        }

        @Override
        public boolean isVirtualizerEnabled() {
            return serviceRef.get().equalizerSettings.isVirtualizerEnabled();
        }

        @Override
        public void setVirtualizerEnabled(final boolean enabled) {
            ServiceJobs.virtualizerEnable(serviceRef.get(), enabled);
        }

        @Override
        public void setVolumeBoostEnabled(final boolean enabled) {
            setBoostEnabled(enabled);
        }

        @Override
        public void updateNotification() {
            serviceRef.get().updateNotification();
        }

        @Override
        public void updateTheme() {
            serviceRef.get().updateWidgets();
            serviceRef.get().updateNotification();
        }
    }
}
