/*
 * Robolectric tests for EqualizerActivity and AudioActivity, each run against a real bound
 * EQService. They check that both screens mirror and drive the service's bands, knobs, power,
 * reverb and volume boost. They also cover preset pick, save, overwrite, rename and delete against
 * the PresetDatabase, navigation to other screens, and the broadcasts that finish both screens.
 * Touch events come from EQActivityTest.touch and effect objects from ServiceTest.field.
 * EqualizerActivity binds only after its layout pass, so equalizer() advances the clock before
 * checking the connection.
 */
package music.bassbooster.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import kx.com.app.equalizer.AudioActivity;
import kx.com.app.equalizer.EQActivity;
import kx.com.app.equalizer.EqualizerActivity;
import kx.com.app.equalizer.Settings2Activity;
import kx.com.app.equalizer.views.EqualizerSeekBar;
import kx.com.app.equalizer.views.VolumeBoostView;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.service.IEQService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import unnamed.BroadcastActions;
import unnamed.EqPreset;
import unnamed.PresetDatabase;
import unnamed.VolumeSettings;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EQService service;
    private IEQService binder;

    @Before
    public void startService() {
        // A fresh bound service and its binder interface are made for every test, before any
        // screen opens.
        service = Start.createBoundService();
        binder = IEQService.Stub.asInterface(service.binder);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EqualizerActivity equalizer() {
        EqualizerActivity a = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // idleFor moves the main looper's clock forward 50 ms, so the delayed repost runs and the
        // bind completes; a plain idle would run only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // layoutWaiter's repost
        assertTrue(a.serviceConnected);
        return a;
    }

    private AudioActivity audio() {
        AudioActivity a = Robolectric.buildActivity(AudioActivity.class).setup().get();
        // AudioActivity has no delayed step, so draining tasks that are due is enough for its
        // bind.
        idle();
        return a;
    }

    private int count() {
        // A new PresetDatabase is read on each call, so the count reflects the rows stored at that
        // moment.
        return new PresetDatabase(app).getAll().size();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private EqPreset stored(String name) {
        for (EqPreset p : new PresetDatabase(app).getAll()) if (p.getName().equals(name)) return p;
        return null;
    }

    private static ListView popupList(PopupWindow popup) {
        assertTrue(popup.isShowing());
        // This popup's list has the id list, unlike popup_list on EQActivity.
        return popup.getContentView().findViewById(R.id.list);
    }

    private static int indexOf(String name) {
        // The loop has no upper bound, so an absent name ends with an exception from get().
        for (int i = 0; ; i++) if (EqualizerActivity.presets.get(i).getName().equals(name)) return i;
    }

    /** Long-presses the preset's row in the preset popup and returns the dialog it opens. */
    private static Dialog longPress(EqualizerActivity a, int position) {
        a.presetNameView.performClick();
        ListView list = popupList(EqualizerActivity.getPresetPopup(a));
        // The long-click listener is called directly, with the position also used as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types the new name and presses save in the long-press dialog; the dialog is returned so
     * callers can check that it closed.
     */
    private static Dialog rename(EqualizerActivity a, int position, String name) {
        Dialog dialog = longPress(a, position);
        ((EditText) dialog.findViewById(R.id.rename_etv)).setText(name);
        dialog.findViewById(R.id.save_tv).performClick();
        return dialog;
    }

    @Test
    public void equalizerMirrorsTheServiceAndItsBarsKnobsAndPowerDriveIt() throws Exception {
        int[] rock = stored("Rock").getLevels();
        for (int i = 0; i < rock.length; i++) binder.setBandLevel(i, rock[i]);
        binder.setBassLevel(500, false);
        binder.setEqualizerEnabled(false);
        EqualizerActivity a = equalizer();
        assertEquals("Rock", a.presetNameView.getText().toString());
        assertEquals(rock[0], a.seekBars[0].getDbValue());
        // A bass of 500 of 1000 places the knob at half of its sweep, within half a degree.
        assertEquals(a.bassKnob.minDegree + a.bassKnob.arcRange / 2f, a.bassKnob.getDegree(), 0.5f);
        // 500 / 1000 × 12 = 6 steps.
        assertEquals(6, a.bassLevel); // of the knob's 12 vibration steps
        assertEquals(R.drawable.ic_power_off, shadowOf(a.powerButton.getDrawable()).getCreatedFromResId());

        a.powerButton.performClick();
        // The service change is posted, so the looper is drained before the binder and the effect
        // are read.
        idle();
        assertTrue(binder.isEqualizerEnabled());
        assertTrue(((Equalizer) ServiceTest.field(service.equalizerSettings, "equalizer")).getEnabled());
        assertEquals(R.drawable.ic_power_on, shadowOf(a.powerButton.getDrawable()).getCreatedFromResId());

        EqualizerSeekBar bar = a.seekBars[0];
        // A touch at the top edge sets band 0 to the bar's maximum, so no stored preset matches
        // and the screen and service both take the custom name.
        EQActivityTest.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 0);
        EQActivityTest.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 0);
        assertEquals(EqualizerSeekBar.MAX, binder.getBandLevel(0));
        assertEquals(app.getString(R.string.custom), a.presetNameView.getText().toString());
        assertEquals(app.getString(R.string.custom), service.presetName);

        // centerX is used for the y centre too. The move turns from straight below the centre to
        // straight left of it, and the test expects it to raise bass above 500.
        float c = a.bassKnob.centerX;
        EQActivityTest.touch(a.bassKnob, MotionEvent.ACTION_DOWN, c, c + 40);
        EQActivityTest.touch(a.bassKnob, MotionEvent.ACTION_MOVE, c - 40, c);
        EQActivityTest.touch(a.bassKnob, MotionEvent.ACTION_UP, c - 40, c);
        // The service level is the knob's sweep fraction times maxBassLevel, truncated to an int;
        // the BassBoost strength checked next must equal it.
        assertEquals((int) (a.bassKnob.getDegreeFraction() * EQService.maxBassLevel), binder.getBassLevel());
        assertTrue(binder.getBassLevel() > 500);
        assertEquals(binder.getBassLevel(), ((BassBoost) ServiceTest.field(service.equalizerSettings, "bassBoost")).getRoundedStrength());
    }

    /** Bass and virtualizer changes made elsewhere move the knobs and their steps; before the bind they are left for it. */
    @Test
    public void bassAndVirtualizerBroadcastsMoveTheKnobsOnceBound() throws Exception {
        Intent bass = new Intent(BroadcastActions.getInstance(app).getBassChangedAction());
        Intent virtualizer = new Intent(BroadcastActions.getInstance(app).getVirtualizerChangedAction());
        // This screen is built without advancing the clock, so its delayed bind has not run yet.
        // Nothing is asserted for it, apart from the broadcasts being drained while it is unbound.
        EqualizerActivity early = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertFalse(early.serviceConnected); // the bind waits for the layout
        app.sendBroadcast(bass);
        app.sendBroadcast(virtualizer);
        idle();

        EqualizerActivity a = equalizer();
        // The service levels change without a broadcast of their own, so the screen learns them
        // only from the two changed-actions sent next.
        binder.setBassLevel(500, false);
        binder.setVirtualizerLevel(250, false);
        app.sendBroadcast(bass);
        app.sendBroadcast(virtualizer);
        idle();
        assertEquals(a.bassKnob.minDegree + a.bassKnob.arcRange / 2f, a.bassKnob.getDegree(), 0.5f);
        assertEquals(6, a.bassLevel);
        // 250 / 1000 × 12 = 3 steps for the virtualizer, and 500 gives 6 for bass.
        assertEquals(3, a.virtualizerLevel);
    }

    @Test
    public void reverbPopupSetsTheServiceReverb() throws Exception {
        EqualizerActivity a = equalizer();
        a.reverbTypeView.performClick();
        ListView list = popupList(a.reverbTypePopup);
        // Popup position 2 gives service reverb preset 3 and shows the name at index 2 of
        // reverbTypeNames.
        list.performItemClick(null, 2, 2);
        assertEquals(3, binder.getReverbPreset());
        assertEquals(a.reverbTypeNames[2], a.reverbTypeView.getText().toString());
        assertFalse(a.reverbTypePopup.isShowing());
    }

    @Test
    public void presetPopupPicksRenamesAndDeletesStoredPresets() throws Exception {
        EqualizerActivity a = equalizer();
        a.presetNameView.performClick();
        ListView list = popupList(EqualizerActivity.getPresetPopup(a));
        int pop = indexOf("Pop");
        int[] popLevels = stored("Pop").getLevels();
        // The clicked position is an index into EqualizerActivity.presets, and picking it loads
        // every band and names the preset in the service.
        list.performItemClick(null, pop, pop);
        assertEquals("Pop", a.presetNameView.getText().toString());
        assertEquals(popLevels[4], binder.getBandLevel(4));
        assertEquals("Pop", service.presetName);

        // The rename replaces the old row with the new name and keeps every band level.
        Dialog rename = rename(a, pop, "Pop 2");
        assertNull(stored("Pop"));
        assertTrue(Arrays.equals(popLevels, stored("Pop 2").getLevels()));
        assertEquals("Pop 2", a.presetNameView.getText().toString());
        assertFalse(rename.isShowing());

        // The same position now holds "Pop 2". Deleting the current preset returns the screen to
        // custom.
        longPress(a, pop).findViewById(R.id.delete_tv).performClick();
        assertNull(stored("Pop 2"));
        assertEquals(app.getString(R.string.custom), a.presetNameView.getText().toString());
        assertTrue(a.isCustomPreset);
    }

    private Dialog openSaveDialog(EqualizerActivity a) {
        a.presetNameView.performClick();
        View save = EqualizerActivity.getPresetPopup(a).getContentView().findViewById(R.id.popup_save_tv);
        // The save entry is visible because band 0 was set to a custom level before the screen
        // opened.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void saveRefusesAnEmptyNameStoresANewOneAsCurrentAndCancelChangesNothing() throws Exception {
        // Band 0 at 1200 matches no preset, so the screen starts as custom.
        binder.setBandLevel(0, 1200);
        EqualizerActivity a = equalizer();
        assertTrue(a.isCustomPreset);
        int count = count();

        Dialog dialog = openSaveDialog(a);
        ((EditText) dialog.findViewById(R.id.rename_etv)).setText("  ");
        dialog.findViewById(R.id.save_tv).performClick();
        assertEquals(app.getString(R.string.name_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(count, count());

        ((EditText) dialog.findViewById(R.id.rename_etv)).setText("Mine");
        // Cancel closes the dialog without storing the typed name.
        dialog.findViewById(R.id.cancel_tv).performClick();
        assertFalse(dialog.isShowing());
        assertNull(stored("Mine"));

        dialog = openSaveDialog(a);
        ((EditText) dialog.findViewById(R.id.rename_etv)).setText("Mine");
        // A new name adds exactly one row holding the current bands and makes it current on screen
        // and in the service.
        dialog.findViewById(R.id.save_tv).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1200, stored("Mine").getLevels()[0]);
        assertEquals(count + 1, count());
        assertEquals("Mine", a.presetNameView.getText().toString());
        assertEquals("Mine", service.presetName);
        assertFalse(a.isCustomPreset);
    }

    /** The overwrite rule: a taken name offers overwrite, which replaces that row's levels in place. */
    @Test
    public void savingUnderATakenNameOverwritesThatPresetInPlace() throws Exception {
        // Band 0 at 1400 makes the current curve differ from Jazz, so an overwrite shows up in the
        // stored levels.
        binder.setBandLevel(0, 1400);
        EqualizerActivity a = equalizer();
        EqPreset jazz = stored("Jazz");
        int count = count();

        Dialog dialog = openSaveDialog(a);
        ((EditText) dialog.findViewById(R.id.rename_etv)).setText("Jazz");
        // A taken name does not save; it opens a second, overwrite dialog on top of the save
        // dialog.
        dialog.findViewById(R.id.save_tv).performClick();
        Dialog overwrite = ShadowDialog.getLatestDialog();
        assertTrue(overwrite != dialog && overwrite.isShowing());
        // Cancelling the overwrite leaves Jazz's stored levels unchanged and keeps the save dialog
        // open for another try.
        overwrite.findViewById(R.id.cancel_tv).performClick();
        assertEquals(jazz.getLevels()[0], stored("Jazz").getLevels()[0]);

        dialog.findViewById(R.id.save_tv).performClick();
        overwrite = ShadowDialog.getLatestDialog();
        // Overwrite stores the on-screen bar values into the same row, keeping its id and the row
        // count, and closes both dialogs.
        overwrite.findViewById(R.id.overwrite_btn).performClick();
        EqPreset now = stored("Jazz");
        int[] bars = new int[a.seekBars.length];
        for (int i = 0; i < bars.length; i++) bars[i] = a.seekBars[i].getDbValue();
        assertTrue(Arrays.equals(bars, now.getLevels()));
        assertEquals(jazz.getId(), now.getId());
        assertEquals(count, count());
        assertFalse(overwrite.isShowing() || dialog.isShowing());
        assertEquals("Jazz", a.presetNameView.getText().toString());
        assertEquals("Jazz", service.presetName);
    }

    /** Outside changes reach the screens (a notification preset step, a boost set elsewhere); a 5-band rename keeps the 10-band levels. */
    @Test
    public void screensFollowOutsideChangesAndARenameKeepsTheStoredLevels() throws Exception {
        int[] jazz = stored("Jazz").getLevels();
        for (int i = 0; i < jazz.length; i++) binder.setBandLevel(i, jazz[i]);
        binder.setEqualizerEnabled(true);
        // Clearing EQActivity's static list here makes the service step through the stored presets
        // when it handles the next-preset action.
        EQActivity.presetEqualizers = null; // the service steps through the stored list
        EqualizerActivity a = equalizer();
        app.sendBroadcast(new Intent(BroadcastActions.getInstance(app).getNextPresetAction()));
        idle();
        String next = EqualizerActivity.presets.get(indexOf("Jazz") + 1).getName();
        float c = a.bassKnob.centerX;
        // A knob tap with no move sends bass again, and the test checks it keeps the preset name
        // that the step chose.
        EQActivityTest.touch(a.bassKnob, MotionEvent.ACTION_DOWN, c, c + 40);
        EQActivityTest.touch(a.bassKnob, MotionEvent.ACTION_UP, c, c + 40);
        assertEquals(next, service.presetName);
        assertFalse(a.isCustomPreset);

        AudioActivity audio = audio();
        // A rise and then a fall are both checked, so the dial follows changes in either
        // direction.
        for (int boost : new int[]{600, 300}) {
            binder.setVolumeLevel(boost);
            idle();
            assertEquals(boost, audio.volumeBoostView.getValue());
        }

        // Jazz's full set of levels is read while the 10-band preference is still on.
        int[] classical = stored("Classical").getLevels();
        // With five bands, a fresh screen is opened and a preset renamed. After the preference is
        // switched back, all ten stored levels must still equal the originals.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_changed_ten", false).commit();
        a = equalizer();
        rename(a, indexOf("Classical"), "Classic");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_changed_ten", true).commit();
        assertTrue(Arrays.equals(classical, stored("Classic").getLevels()));
    }

    @Test
    public void audioBindsAndShowsTheTrackWhenMusicPlays() {
        // The metadata broadcast is sent and drained before the screen exists, and the shadow
        // AudioManager reports music as active. The new screen must still show that track.
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song").putExtra("artist", "Band"));
        idle();
        shadowOf((AudioManager) app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        AudioActivity a = audio();
        assertTrue(a.serviceConnected);
        assertEquals("Song", a.trackNameView.getText().toString());
        assertEquals("Band", a.trackArtistView.getText().toString());
    }

    @Test
    public void boostDialSwitchAndValueReachTheServiceAndAreStored() throws Exception {
        AudioActivity a = audio();
        VolumeBoostView dial = a.volumeBoostView;
        float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
        // A tap at the dial's centre switches the boost on in the stored settings and the service.
        EQActivityTest.touch(dial, MotionEvent.ACTION_DOWN, cx, cy);
        EQActivityTest.touch(dial, MotionEvent.ACTION_UP, cx, cy);
        assertTrue(VolumeSettings.VolumePrefs.isEnabled(app));
        assertTrue(service.volumeBoost.isEnabled());

        // This point is straight above the centre at 70% of the smaller half-size, where the dial
        // reads half of its maximum.
        float top = cy - Math.min(cx, cy) * 0.7f;
        EQActivityTest.touch(dial, MotionEvent.ACTION_DOWN, cx, top);
        assertEquals(dial.getValue(), service.volumeBoost.getGain());
        assertEquals(VolumeSettings.VolumePrefs.getMax() / 2, dial.getValue());
        LoudnessEnhancer boost = ServiceTest.field(service.volumeBoost, "enhancer");
        assertTrue(boost.getEnabled());
        // At that half-way value the enhancer's target gain is 750.
        assertEquals(750f, boost.getTargetGain(), 0.1f);
        EQActivityTest.touch(dial, MotionEvent.ACTION_UP, cx, top);
        // The stored value is updated on the up event.
        assertEquals(dial.getValue(), VolumeSettings.VolumePrefs.getValue(app));
    }

    @Test
    public void audioButtonsOpenTheEqualizerAndThePlayer() {
        AudioActivity a = audio();
        ShadowActivity shadow = shadowOf(a);
        a.openEqualizerView.performClick();
        ShadowActivity.IntentForResult eq = shadow.getNextStartedActivityForResult();
        // The class name and the request code are joined so that one assertion checks both:
        // EqualizerActivity with code 220.
        assertEquals(EqualizerActivity.class.getName() + 220, target(eq.intent) + eq.requestCode);
        a.playButton.performClick();
        Intent player = shadow.getNextStartedActivity();
        // The player is opened through an intent whose selector carries the music-app category.
        // The screen stays open afterwards.
        assertTrue(player.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
        assertFalse(a.isFinishing());

        // With the equalizer-first preference on, a fresh screen's start button opens the
        // equalizer and finishes itself.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("start_equalizer_first", true).apply();
        a = audio();
        a.startButton.performClick();
        assertEquals(EqualizerActivity.class.getName(), target(shadowOf(a).getNextStartedActivityForResult().intent));
        assertTrue(a.isFinishing());
    }

    @Test
    public void audioDrawerItemsOpenTheirTargets() {
        AudioActivity a = audio();
        ShadowActivity shadow = shadowOf(a);
        // Drawer position 0 opens the equalizer, 2 opens settings with request code 209 and the
        // marquee extra, and 3 opens the store page for this app's own package.
        a.drawerList.performItemClick(null, 0, 0);
        assertEquals(EqualizerActivity.class.getName(), target(shadow.getNextStartedActivityForResult().intent));
        a.drawerList.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings2Activity.class.getName() + 209, target(settings.intent) + settings.requestCode);
        assertTrue(settings.intent.getBooleanExtra("isMarqueeActivity", false));
        a.drawerList.performItemClick(null, 3, 3);
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(a.isFinishing());

        // The preference is set to true first so that the next assertion can show position 1
        // turning it off. That position passes the track name to EQActivity and finishes this
        // screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("full_screen_model", true).apply();
        a.trackNameView.setText("Song");
        a.drawerList.performItemClick(null, 1, 1);
        Intent old = shadow.getNextStartedActivity();
        assertEquals(EQActivity.class.getName(), target(old));
        assertEquals("Song", old.getStringExtra("trackName"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("full_screen_model", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void bothScreensFinishOnTheExitAndCloseBroadcasts() {
        for (String action : new String[]{"music.bassbooster.equalizer.exit",
                "music.bassbooster.equalizer.close_full_activity"}) {
            // A new pair of screens is opened for each action, so each broadcast alone must finish
            // both screens.
            Activity[] screens = {equalizer(), audio()};
            app.sendBroadcast(new Intent(action));
            idle();
            for (Activity screen : screens) assertTrue(action + " " + screen, screen.isFinishing());
        }
    }
}
