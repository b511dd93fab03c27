/*
 * Drives EQService through its AIDL binder, its broadcast actions, its start commands and its
 * widgets, then checks the audio effects, stored settings, outgoing broadcasts and foreground
 * notification. A Robolectric shadow gives the Equalizer ten bands and a fixed level range, so
 * band levels read back from the effect can be compared with stored arrays. Each service test
 * writes preferences, calls start to create the service and take its binder, then acts and idles
 * the main looper before asserting. Private effect fields are read by reflection through field.
 */
package music.bassbooster.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kx.com.app.equalizer.EQActivity;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.service.IEQService;
import net.fenvaro.eq.bassbooster.service.ServiceJobs;
import net.fenvaro.eq.bassbooster.widget.SwitchWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;

import unnamed.BroadcastActions;
import unnamed.EqPreset;
import unnamed.EqualizerThemeManager;
import unnamed.PresetRepository;
import unnamed.SettingsUtils;
import unnamed.VolumeLevels;
import unnamed.WidgetActions;
import unnamed.WidgetIntents;

/** EQService's jobs through its binder, broadcasts, notification and widgets, on a 10-band device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceTest.TenBandEqualizer.class)
public class ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BroadcastActions actions = BroadcastActions.getInstance(app);
    private EQService service;

    /** The device: 10 bands at the app's 10 frequencies, levels -1500..1500 mB. */
    @Implements(Equalizer.class)
    public static class TenBandEqualizer extends ShadowEqualizer {
        /**
         * Centre frequencies in hertz, one per band index; multiplied by 1000 below because the
         * Equalizer API reports centre frequencies in milliHertz.
         */
        private static final int[] HZ = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // A duplicate in native order reads the request without moving the caller's buffer;
            // the parameter id sits at offset 0 and, for a per-band query, the band index at
            // offset 4.
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer out = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    // The band count is answered as a single short, while the level range fills
                    // four bytes as two shorts, minimum then maximum, in millibels.
                    return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) 10));
                case Equalizer.PARAM_LEVEL_RANGE:
                    return Optional.of(out.putShort(0, (short) -1500).putShort(2, (short) 1500));
                case Equalizer.PARAM_CENTER_FREQ:
                    // Band index 2, for example, answers 125 * 1000 = 125000 mHz.
                    return Optional.of(out.putInt(0, HZ[p.getInt(4)] * 1000));
                default:
                    return super.getDefaultParameter(param);
            }
        }
    }

    @Before
    public void noKxPresetList() {
        EQActivity.presetEqualizers = null; // a kx screen's list from another test would stand in for the store
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the typed put from the value's runtime type: Boolean and Integer have their own,
     * anything else is cast to String. commit writes synchronously, so the value is stored before
     * the service is created.
     */
    private void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, (String) value);
        e.commit();
    }

    /**
     * Creates the service without a start command, lets its posted startup work run, and wraps the
     * binder it returns; the service is kept in the field for later effect and notification
     * checks.
     */
    private IEQService start() {
        service = Robolectric.buildService(EQService.class).create().get();
        idle();
        return IEQService.Stub.asInterface(service.onBind(new Intent(app, EQService.class)));
    }

    /**
     * Addresses the broadcast to this app's package, then idles so the service's receiver has
     * handled it before the caller asserts.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        idle();
    }

    /** A private field of the app's code that no member exposes (the tests' one reflection helper). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own runtime class, not its superclasses;
            // a missing field or refused access becomes an AssertionError, so the test fails at
            // the lookup.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    private <T> T effect(String name) throws Exception {
        return field(service.getEqAudioEffect(), name);
    }

    /**
     * Reads every band the device effect reports, so with the ten-band shadow the result has ten
     * levels in band order.
     */
    private int[] deviceLevels() throws Exception {
        Equalizer eq = effect("equalizer");
        int[] levels = new int[eq.getNumberOfBands()];
        for (short b = 0; b < levels.length; b++) levels[b] = eq.getBandLevel(b);
        return levels;
    }

    /**
     * Searches the recorded broadcasts from newest to oldest, so the latest broadcast of the
     * action wins; if there is none, the test fails.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        throw new AssertionError("no broadcast " + action);
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    /**
     * Ten band levels in millibels, in band order, all inside the shadow's -1500..1500 range; the
     * first test stores the same values as a comma-separated string.
     */
    private static final int[] STORED = {300, 200, -100, 0, 400, -400, 100, 600, -200, 500};

    @Test
    public void bindAndEnableRestoresStoredStateOnTheEffectsAndShowsTheNotification() throws Exception {
        // Every setting is stored before start, so the test checks what the service restores
        // rather than what it was told over the binder.
        prefs("eq_band_levels", "300,200,-100,0,400,-400,100,600,-200,500");
        prefs("eq_bass_level", 400);
        prefs("eq_virtualizer_level", 250);
        prefs("eq_reverb_preset", (int) PresetReverb.PRESET_LARGEHALL);
        prefs("volume_boost_enabled", true);
        // The boost percent lives in a separate preferences file, opened with mode 0 (private),
        // not in the default preferences that prefs writes.
        app.getSharedPreferences("setting_preference", 0).edit().putInt("volume_boost_percent", 500).commit();
        IEQService eq = start();
        // Binding alone leaves the equalizer disabled; the stored levels are checked on the device
        // only after enabling.
        assertFalse(((Equalizer) effect("equalizer")).getEnabled());

        eq.setEqualizerEnabled(true);
        idle();
        assertTrue(((Equalizer) effect("equalizer")).getEnabled());
        assertArrayEquals(STORED, deviceLevels());
        assertEquals(400, ((BassBoost) effect("bassBoost")).getRoundedStrength());
        assertEquals(250, ((Virtualizer) effect("virtualizer")).getRoundedStrength());
        assertEquals(PresetReverb.PRESET_LARGEHALL, ((PresetReverb) effect("reverb")).getPreset());
        // A stored boost percent of 500 is expected to reach the loudness enhancer as a target
        // gain of 750 mB.
        assertEquals(750f, ((LoudnessEnhancer) field(service.volumeBoost, "enhancer")).getTargetGain(), 0.1f);
        assertTrue(lastBroadcast(actions.getEqualizerEnableAction()).getBooleanExtra("bundle_is_equalizer_enable", false));

        Notification n = notification();
        assertEquals(app.getString(R.string.custom), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The subtitle's two numbers are the bass and virtualizer strengths out of 1000 shown as
        // percentages: 400 gives 40 and 250 gives 25.
        assertEquals(app.getString(R.string.notification_eq_subtitle, 40, 25), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.zeq_notification_on, n.getSmallIcon().getResId());
        // The content intent is sent as a broadcast; firing its saved intent is expected to make
        // the app open EQActivity.
        app.sendBroadcast(shadowOf(n.contentIntent).getSavedIntent());
        idle();
        assertEquals(EQActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextPresetAppliesTheFollowingPresetStoresItsIndexAndBroadcastsItsPosition() throws Exception {
        prefs("eq_enabled", true);
        IEQService eq = start();
        // Index 3 picks the fourth entry of the repository's preset list; the same list is read to
        // know which levels each index should put on the device.
        eq.setPreset(3);
        List<EqPreset> presets = new PresetRepository(app).getPresets();
        assertArrayEquals(presets.get(3).getLevels(), deviceLevels());

        // Marking the levels as custom first lets the test check that stepping to a preset clears
        // that flag.
        SettingsUtils.setCustomPreset(app, true);
        send(actions.getNextPresetAction());
        // From index 3, next preset gives 4: the position is broadcast, stored as the preset
        // index, and the preset's name becomes the notification title.
        assertEquals(4, lastBroadcast(actions.getPresetChangedAction()).getIntExtra("eq_position", -1));
        assertArrayEquals(presets.get(4).getLevels(), deviceLevels());
        assertEquals(4, SettingsUtils.getPresetIndex(app));
        assertFalse(SettingsUtils.isCustomPreset(app));
        assertEquals(presets.get(4).getName(), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void switchWidgetTapTogglesTheEqualizerAndRedrawsTheWidget() throws Exception {
        start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(SwitchWidget.class, R.layout.widget_switch);
        // Robolectric's host ignores updateAppWidget(ComponentName, ..): the service's SwitchWidget gets the placed id via onUpdate.
        SwitchWidget.Companion.getInstance().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        idle();
        ImageView button = widgets.getViewFor(id).findViewById(R.id.switch_btn);
        // The equalizer was never enabled, so the button is expected to show the current theme's
        // off image.
        int off = EqualizerThemeManager.INSTANCE.getCurrentTheme().getSwitchOffImage();
        assertEquals(off, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        // The click's intent is only recorded, so the test hands it to the running service's
        // onStartCommand itself.
        Intent tap = shadowOf(app).getNextStartedService();
        service.onStartCommand(tap, 0, 1);
        idle();
        assertTrue(((Equalizer) effect("equalizer")).getEnabled());
        button = widgets.getViewFor(id).findViewById(R.id.switch_btn);
        assertEquals(EqualizerThemeManager.INSTANCE.getCurrentTheme().getSwitchOnImage(), shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(lastBroadcast(actions.getEqualizerEnableAction()).getBooleanExtra("bundle_is_equalizer_enable", false));
    }

    @Test
    public void volumeWidgetButtonStartsTheServiceInTheForegroundAndAppliesItsLevel() throws Exception {
        start();
        service.updateWidgets();
        // FLAG_NO_CREATE makes getForegroundService return null unless a matching pending intent
        // (request code 0, same action and component) already exists, so a non-null result shows
        // the widget's volume button is a foreground-service start.
        Intent tap = new Intent(app, EQService.class).setAction(WidgetActions.from(app).volumeAction2());
        // The widget's button starts the service in the foreground: from Android 8 a plain start from the background is refused.
        assertNotNull(PendingIntent.getForegroundService(app, 0, tap, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        // As in the switch test, the tap is fed to onStartCommand directly; this action is
        // expected to set the second entry of VolumeLevels.
        service.onStartCommand(tap, 0, 1);
        idle();
        assertEquals(VolumeLevels.levels()[1], service.getVolumePercent());
    }

    @Test
    public void presetUpdateBroadcastAppliesTheStoredCustomOrPresetLevels() throws Exception {
        prefs("eq_enabled", true);
        start();
        SettingsUtils.setCustomPreset(app, true);
        // With the custom flag set, the preset-update broadcast is expected to put the stored
        // custom levels on the device.
        SettingsUtils.setLibEqualizerValue(app, STORED);
        app.sendBroadcast(WidgetIntents.createIntent(app, ServiceJobs.PRESET_UPDATE_ACTION));
        idle();
        assertArrayEquals(STORED, deviceLevels());

        SettingsUtils.setCustomPreset(app, false);
        // With the flag cleared, the stored index wins instead: index 5 selects the sixth
        // repository preset, which also names the notification.
        SettingsUtils.savePresetIndex(app, 5);
        app.sendBroadcast(WidgetIntents.createIntent(app, ServiceJobs.PRESET_UPDATE_ACTION));
        idle();
        EqPreset heavy = new PresetRepository(app).getPresets().get(5);
        assertArrayEquals(heavy.getLevels(), deviceLevels());
        assertEquals(heavy.getName(), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void bassUpAtTheMaximumStaysAtTheMaximum() throws Exception {
        prefs("eq_enabled", true);
        // 1000 is the top of the bass strength range, so one step up must leave it there.
        prefs("eq_bass_level", 1000);
        start();
        send(actions.getBassUpAction());
        assertEquals(1000, ((BassBoost) effect("bassBoost")).getRoundedStrength());
        assertEquals(1000, lastBroadcast(actions.getBassChangedAction()).getIntExtra("bundle_bass_boost", -1));
        // Bass 1000 shows as 100 percent and the virtualizer, never set, as 0.
        assertEquals(app.getString(R.string.notification_eq_subtitle, 100, 0), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void presetStepsWrapRoundAndAreRefusedWhileDisabled() throws Exception {
        prefs("eq_enabled", true);
        IEQService eq = start();
        List<EqPreset> presets = new PresetRepository(app).getPresets();
        int last = presets.size() - 1;
        eq.setPreset(0);
        // Previous from index 0 wraps to the last preset, and next from the last wraps back to 0.
        send(actions.getPreviousPresetAction());
        assertEquals(last, lastBroadcast(actions.getPresetChangedAction()).getIntExtra("eq_position", -1));
        assertArrayEquals(presets.get(last).getLevels(), deviceLevels());
        send(actions.getNextPresetAction());
        assertEquals(0, lastBroadcast(actions.getPresetChangedAction()).getIntExtra("eq_position", -1));
        assertArrayEquals(presets.get(0).getLevels(), deviceLevels());

        // Once disabled, a preset step is refused with a toast, and the device keeps preset 0's
        // levels.
        eq.setEqualizerEnabled(false);
        idle();
        send(actions.getNextPresetAction());
        assertEquals(app.getString(R.string.enable_eq_toast_notice), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(presets.get(0).getLevels(), deviceLevels());
    }

    @Test
    public void strengthsAndBoostAreClampedToTheirRanges() throws Exception {
        prefs("eq_enabled", true);
        IEQService eq = start();
        // 1500 is above the bass maximum and is clamped to 1000; the virtualizer at 5 stepped down
        // must stop at 0, not go negative.
        eq.setBassStrength(1500);
        eq.setVirtualizerStrength(5);
        send(actions.getVirtualizerDownAction());
        assertEquals(1000, ((BassBoost) effect("bassBoost")).getRoundedStrength());
        assertEquals(0, ((Virtualizer) effect("virtualizer")).getRoundedStrength());
        eq.setVolumeBoostEnabled(true);
        // A requested gain of 5000 is expected to be capped at 1500 mB on the enhancer.
        eq.setBoostGain(5000);
        assertEquals(1500f, ((LoudnessEnhancer) field(service.volumeBoost, "enhancer")).getTargetGain(), 0.1f);
    }

    @Test
    public void toggleOnFirstRunSwitchesFromTheStoredState() throws Exception {
        prefs("eq_enabled", true);
        start();
        // The first toggle switches from the stored enabled state, so enabled becomes disabled and
        // the notification shows the off icon.
        send(actions.getToggleAction());
        assertFalse(((Equalizer) effect("equalizer")).getEnabled());
        assertEquals(R.drawable.zeq_notification_off, notification().getSmallIcon().getResId());
        send(actions.getToggleAction());
        assertTrue(((Equalizer) effect("equalizer")).getEnabled());
    }

    @Test
    public void duplicatePresetNameIsRefused() {
        PresetRepository store = new PresetRepository(app);
        int count = store.getPresets().size();
        assertEquals("Normal", store.getPresets().get(0).getName());
        try {
            // Rock is already among the defaults, so a second Rock is expected to hit the
            // database's unique name constraint, whose message starts with the checked prefix.
            store.insert(new EqPreset("Rock", STORED));
            throw new AssertionError("inserted a second Rock");
        } catch (SQLiteConstraintException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("UNIQUE constraint failed"));
        }
        try {
            // Renaming preset 7 onto an existing name hits the same constraint; neither failure
            // may change the count or preset 7's name.
            store.renamePreset(store.getPresets().get(7), "Rock");
            throw new AssertionError("renamed onto Rock");
        } catch (SQLiteConstraintException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("UNIQUE constraint failed"));
        }
        assertEquals(count, store.getPresets().size());
        assertEquals("Jazz", store.getPresets().get(7).getName());
    }
}
