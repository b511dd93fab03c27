/*
 * Robolectric tests that start the real EQService, launch MainActivity against it and drive its
 * three tabs (equalizer bands and presets, bass and virtualizer, volume and boost). They act
 * through clicks, touches, dialogs, binder calls and broadcasts, then check that the views, the
 * stored preferences and the service's live audio effects agree. Any test that touches the pages
 * calls launch() first. Tests that seed preferences or presets do so before launch() so the
 * activity reads them on start. settle() follows every action so work finishing off the main
 * thread can post back before the assertions run.
 */
package music.bassbooster.equalizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.fenvaro.eq.bassbooster.activity.MainActivity;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.service.IEQService;
import net.fenvaro.eq.bassbooster.view.EqualizerSeekBar;
import net.fenvaro.eq.bassbooster.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BandInfo;
import unnamed.BroadcastActions;
import unnamed.EqPreferences;
import unnamed.EqPreset;
import unnamed.EqualizerSettings;
import unnamed.VolumePrefs;
import unnamed.EqualizerThemeManager;
import unnamed.PercentSlider;
import unnamed.PresetRepository;
import unnamed.SettingsUtils;
import unnamed.VolumeSlider;

/** MainActivity and its Equalizer, Bass and Volume tabs, driven against the real EQService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceTest.TenBandEqualizer.class)
public class MainActivityTest {
    /**
     * The application shared by every test; preferences, presets and system services are all read
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by launch(); eq(), bass(), virt() and every service assertion need launch() to have
     * run first.
     */
    private EQService service;
    private MainActivity a;
    private ActivityController<MainActivity> controller;

    /** Starts the real service, lets MainActivity bind it, and starts MainActivity. */
    private void launch() {
        service = Start.createBoundService();
        // setup() runs create, start, postCreate, resume and visible in order, so the tab
        // fragments and their views exist once it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        settle();
    }

    /** Runs the main looper while the code's background coroutines post back to it. */
    private static void settle() {
        // Twenty rounds of idling plus 20 ms sleeps give off-thread work about 400 ms to post
        // back; anything that takes longer is not seen by the assertions.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view pager's fragments are found by the "f" plus position tag; a page that has not been
     * created yet gives null here.
     */
    private Fragment page(int i) { return a.getSupportFragmentManager().findFragmentByTag("f" + i); }

    /**
     * requireView() throws if the page's fragment has no view yet, so only pages already built can
     * be queried.
     */
    private <T extends View> T v(int page, int id) { return page(page).requireView().findViewById(id); }

    /** As the framework does, a view that refuses the down gets no more of the gesture. */
    private static boolean touch(View view, int action, float x, float y) {
        // Both times are 0 and meta state is 0; the event goes back to the pool after dispatch, so
        // it must not be kept.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean taken = view.dispatchTouchEvent(e);
        e.recycle();
        return taken;
    }

    /**
     * dy is added to y for both the move and the up, so the up lands where the move ended;
     * settle() runs only after the whole gesture.
     */
    private static void gesture(View view, float x, float y, float dy) {
        if (!touch(view, MotionEvent.ACTION_DOWN, x, y)) return; // refused: the shake is still running
        touch(view, MotionEvent.ACTION_MOVE, x, y + dy);
        touch(view, MotionEvent.ACTION_UP, x, y + dy);
        settle();
    }

    /**
     * The vertical centre and zero dy make x alone choose the value on a horizontal slider.
     */
    private static void tap(View view, float x) { gesture(view, x, view.getHeight() / 2f, 0); }

    /** Drags the band's bar up by a quarter of its height. */
    private void drag(int band) {
        EqualizerSeekBar bar = band(band);
        // A negative dy moves the finger up; for a bar 400 px high the move goes from y 200 to y
        // 100.
        gesture(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, -bar.getHeight() / 4f);
    }

    // The engine's live audio effects.
    private Equalizer eq() { return ServiceTest.field(service.getEqAudioEffect(), "equalizer"); }
    /**
     * ServiceTest.field reads the engine's private fields by name, so these names must match the
     * effect holder's field names.
     */
    private BassBoost bass() { return ServiceTest.field(service.getEqAudioEffect(), "bassBoost"); }
    private Virtualizer virt() { return ServiceTest.field(service.getEqAudioEffect(), "virtualizer"); }

    /**
     * The container's children are the band bars in band order; i must be below the current band
     * count, 10 or 5.
     */
    private EqualizerSeekBar band(int i) { return (EqualizerSeekBar) ((ViewGroup) v(0, R.id.seek_bar_container)).getChildAt(i); }

    /** Opens the preset popup and returns the row at that position. */
    private View presetRow(int position) {
        // click() settles, so the popup has been created and shown before its private field is
        // read.
        click(v(0, R.id.cl_list));
        PopupWindow popup = ServiceTest.field(page(0), "popupWindow");
        assertTrue(popup.isShowing());
        return row(popup.getContentView().findViewById(R.id.recyclerView), position);
    }

    private static View row(RecyclerView list, int position) {
        // An exact 320 px width and up to 5000 px of height lay the rows out;
        // findViewHolderForAdapterPosition returns null for a row that did not fit, and the
        // .itemView call then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 320, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types the name into the open preset dialog and presses its button. */
    private static void answer(String name, int button) {
        // Works on the most recently shown dialog, so the caller must have opened it; button is an
        // AlertDialog.BUTTON_* constant.
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.preset_dialog_name)).setText(name);
        click(d.getButton(button));
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        // A new repository is read each time, so the names reflect what is stored, not what a view
        // shows.
        for (EqPreset p : new PresetRepository(app).getPresets()) names.add(p.getName());
        return names;
    }

    private int[] barLevels() {
        // The length follows BandInfo.bandCount(), so after the 5/10 option the array has 5
        // entries.
        int[] l = new int[BandInfo.bandCount()];
        for (int i = 0; i < l.length; i++) l[i] = band(i).getLevel();
        return l;
    }

    /**
     * A negative page looks the id up in the activity itself, which is where the player bar views
     * live.
     */
    private String text(int page, int id) { return ((TextView) (page < 0 ? a.findViewById(id) : v(page, id))).getText().toString(); }

    private AudioManager audio() { return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE); }

    private static void click(View view) { view.performClick(); settle(); }

    private static void longClick(View view) { view.performLongClick(); settle(); }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private void setSwitch(int page, int id, boolean on) {
        SwitchButton s = v(page, id);
        // Clicks only when the state differs, so asking for the current state changes nothing;
        // performClick goes through the switch's listener as a tap does.
        if (s.isChecked() != on) s.performClick();
        settle();
    }

    @Test
    public void launchShowsTabsBindsServiceAndPutsMenu() {
        launch();
        com.google.android.material.tabs.TabLayout tabs = a.getBinding().getTabLayout();
        String[] titles = app.getResources().getStringArray(R.array.main_tab_titles);
        // Exactly three tabs, each titled from main_tab_titles in order and each with an icon.
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        // One bound connection, and the service was also started, not only bound.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(EQService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
        // The menu fragment is tagged "MenuFragment" and lives in R.id.menuLayout.
        assertEquals(R.id.menuLayout, a.getSupportFragmentManager().findFragmentByTag("MenuFragment").getId());
    }

    @Test
    public void permissionBannerAsksThenOpensSettings() {
        launch();
        View banner = a.findViewById(R.id.cl_permission_root);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // While asking again is allowed, the dialog's positive button requests RECORD_AUDIO
        // directly.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a).clearNextStartedActivities();
        // Once asking again is not allowed, the same banner and button open the app details
        // settings instead.
        unnamed.PermissionPrefs.INSTANCE.setCanAskAgain(a, false);
        banner.performClick();
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // The result is RESULT_CANCELED, yet the banner hides, so its visibility follows the
        // granted permission, not the result code.
        shadowOf(a).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void equalizerSwitchTurnsServiceEqualizerOnAndOff() {
        launch();
        setSwitch(0, R.id.sb_equalizer, true);
        assertTrue(service.isEqualizerEnabled());
        assertTrue(eq().getEnabled());
        setSwitch(0, R.id.sb_equalizer, false);
        assertFalse(eq().getEnabled());
        service.setEqualizerEnabled(true); // as the notification or widget does
        settle();
        // The switch follows a change made on the service side once the looper has settled.
        assertTrue(((SwitchButton) v(0, R.id.sb_equalizer)).isChecked());
    }

    @Test
    public void bandDragMovesEqualizerBandAndMarksCustom() throws Exception {
        launch();
        setSwitch(0, R.id.sb_equalizer, true);
        EqualizerSeekBar bar = band(0);
        int before = bar.getLevel();
        drag(0);
        assertNotEquals(before, bar.getLevel());
        // The bar and equalizer band 0 hold the same number, so the bar's level is in the effect's
        // own units.
        assertEquals(bar.getLevel(), eq().getBandLevel((short) 0));
        assertEquals(app.getString(R.string.fenvaro_custom), text(0, R.id.tv_preset_name));
        assertEquals(View.VISIBLE, v(0, R.id.img_save).getVisibility());
        // A drag marks the settings as custom and stores every bar's level, not only the dragged
        // one.
        assertTrue(SettingsUtils.isCustomPreset(a));
        assertArrayEquals(barLevels(), SettingsUtils.getLibEqualizerValue(a));

        // A move that comes while the previous move's save and refresh are pending is the one kept.
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        // Down, then a move of an eighth of the height, a pause, and a move of a quarter; only the
        // later move's level may survive.
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y + bar.getHeight() / 8f);
        // The sleep lets the first move's save and refresh start before the second move arrives.
        Thread.sleep(100);
        touch(bar, MotionEvent.ACTION_MOVE, x, y + bar.getHeight() / 4f);
        int moved = bar.getLevel();
        settle();
        // The up is sent back at the starting y, yet the level must stay at the second move's
        // value, so the up does not set a level.
        touch(bar, MotionEvent.ACTION_UP, x, y);
        assertEquals(moved, bar.getLevel());
        assertEquals(moved, SettingsUtils.getLibEqualizerValue(a)[0]);
    }

    @Test
    public void presetPickAppliesLevelsAndStoresIndex() {
        launch();
        setSwitch(0, R.id.sb_equalizer, true);
        View row = presetRow(4);
        EqPreset folk = new PresetRepository(app).getPresets().get(4);
        assertEquals(folk.getName(), ((TextView) row.findViewById(R.id.preset_item_name)).getText().toString());
        // The stock list holds 22 presets, as the adapter shows.
        assertEquals(22, ((RecyclerView) row.getParent()).getAdapter().getItemCount());
        click(row);
        assertEquals(folk.getName(), text(0, R.id.tv_preset_name));
        // A pick reaches the bars, the engine's level array and the live Equalizer band, and
        // stores the position 4 as the preset index.
        assertArrayEquals(folk.getLevels(), barLevels());
        assertArrayEquals(folk.getLevels(), service.getEqAudioEffect().getBandLevels());
        assertEquals(folk.getLevels()[4], eq().getBandLevel((short) 4));
        assertEquals(4, SettingsUtils.getPresetIndex(a));
    }

    @Test
    public void saveStoresCustomLevelsUnderANewName() {
        launch();
        setSwitch(0, R.id.sb_equalizer, true);
        drag(2);
        int[] custom = barLevels();
        v(0, R.id.img_save).performClick();
        // An empty name is refused with a toast; "Rock" is refused as existing; "Mine" is saved.
        answer("", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.preset_name_empty), toast());
        answer("Rock", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.preset_name_exists), toast());
        answer("Mine", AlertDialog.BUTTON_POSITIVE);
        List<EqPreset> stored = new PresetRepository(app).getPresets();
        // The new preset is appended at the end of the stored list.
        EqPreset mine = stored.get(stored.size() - 1);
        assertEquals("Mine", mine.getName());
        assertArrayEquals(custom, mine.getLevels());
        // 22 stored presets before the save means exactly one was added.
        assertEquals(22, stored.size() - 1);
        assertEquals("Mine", text(0, R.id.tv_preset_name));
    }

    /** What the Equalizer tab shows is what the service applies: from the first start, after a pick and a drag, after the 5/10 option. */
    @Test
    public void tabAndServiceHoldTheSameLevels() {
        launch();
        // The levels match even before any change, straight after the first start.
        assertArrayEquals(barLevels(), service.getEqAudioEffect().getBandLevels());
        setSwitch(0, R.id.sb_equalizer, true);
        int rock = storedNames().indexOf("Rock");
        click(presetRow(rock));
        drag(3);
        int[] expected = new PresetRepository(app).getPresets().get(rock).getLevels();
        // The drag must really move band 3 off the preset value, or the checks below would pass
        // without testing it.
        assertNotEquals(expected[3], band(3).getLevel());
        expected[3] = band(3).getLevel();
        assertArrayEquals(expected, barLevels());
        assertArrayEquals(expected, service.getEqAudioEffect().getBandLevels());
        assertArrayEquals(expected, SettingsUtils.getLibEqualizerValue(a));
        // option_item switches to the 5-band layout, and the service must follow with 5 levels.
        click(a.findViewById(R.id.option_item));
        assertEquals(5, barLevels().length);
        assertArrayEquals(barLevels(), service.getEqAudioEffect().getBandLevels());
    }

    @Test
    public void longPressRenamesAndDeletesPreset() {
        launch();
        int[] levels = new PresetRepository(app).getPresets().get(2).getLevels();
        click(a.findViewById(R.id.option_item)); // 5 bands: the rename keeps the stored 10-band levels
        longClick(presetRow(2));
        answer("Disco", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Disco", storedNames().get(2));
        click(a.findViewById(R.id.option_item));
        // After switching back to 10 bands, preset 2 still has its original 10 levels, so a rename
        // made in 5-band mode keeps them.
        assertArrayEquals(levels, new PresetRepository(app).getPresets().get(2).getLevels());
        longClick(presetRow(2));
        // The neutral button deletes; deleting the selected preset resets the stored index to 0.
        click(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertFalse(storedNames().contains("Disco"));
        assertEquals(0, SettingsUtils.getPresetIndex(a));
    }

    @Test
    public void lastPresetCannotBeDeleted() {
        PresetRepository repo = new PresetRepository(app);
        // Deleting every preset whose id is above 1 leaves only "Normal" before the activity
        // starts.
        for (EqPreset p : repo.getPresets()) if (p.getId() > 1) repo.delete(p);
        launch();
        longClick(presetRow(0));
        // Deleting the only preset fails: the list is unchanged and the fail toast shows.
        click(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(Arrays.asList("Normal"), storedNames());
        assertEquals(app.getString(R.string.fail), toast());
    }

    @Test
    public void disabledBandTouchShakesSwitchAndToasts() {
        launch();
        setSwitch(0, R.id.sb_equalizer, false);
        int level = band(0).getLevel();
        // With the equalizer off, a drag leaves the level as it was, starts an animation on the
        // switch and toasts.
        drag(0);
        assertEquals(level, band(0).getLevel());
        assertNotNull(v(0, R.id.sb_equalizer).getAnimation());
        assertEquals(app.getString(R.string.media_turn_on_equalizer), toast());
    }

    @Test
    public void bassSwitchesAndSlidersDriveTheEffects() {
        // Strengths are stored in tenths of a percent: 250 shows as "25%".
        EqPreferences.saveVirtualizerLevel(app, 250);
        launch();
        assertEquals("25%", text(1, R.id.tv_virtualizer_value));
        setSwitch(1, R.id.sb_bass, true);
        setSwitch(1, R.id.sb_virtualizer, true);
        assertTrue(virt().getEnabled());
        a.getBinding().getViewPager().setCurrentItem(1, false); // the page stores its strengths when resumed
        settle();
        PercentSlider bass = v(1, R.id.bass_slider);
        tap(bass, bass.getWidth() * 0.5f);
        // A percent maps to strength by ×10, e.g. 50% gives 500, compared with the effect's
        // rounded strength.
        int strength = bass.getPercent() * 10;
        assertTrue(strength > 0);
        assertEquals(strength, bass().getRoundedStrength());
        assertTrue(bass().getEnabled());
        assertEquals(bass.getPercent() + "%", text(1, R.id.tv_bass_value));
        PercentSlider virtualizer = v(1, R.id.virtualizer_slider);
        tap(virtualizer, virtualizer.getWidth() * 0.3f);
        assertEquals(virtualizer.getPercent() * 10, virt().getRoundedStrength());
        // Pausing stores the bass strength, which the resume then leaves in place.
        controller.pause().resume();
        assertEquals(strength, EqPreferences.getBassLevel(app));
        setSwitch(1, R.id.sb_bass, false);
        assertFalse(bass().getEnabled());
        // With bass off, a tap at 90% leaves the effect's strength unchanged and shakes the switch
        // instead.
        tap(bass, bass.getWidth() * 0.9f);
        assertEquals(strength, bass().getRoundedStrength());
        assertNotNull(v(1, R.id.sb_bass).getAnimation());
        assertEquals(app.getString(R.string.equalizer2_turn_on_bass_boost), toast());
    }

    /**
     * The track starts 10 dp in from each side and spans 0 to 200%; the 0.0005 nudge keeps
     * rounding from falling one short. At density 1 and width 400: r = 10, track 380, 40% gives 10
     * + 380 × 0.2005 = 86.19 px.
     */
    private float at(VolumeSlider s, int percent) {
        float r = 10 * s.getResources().getDisplayMetrics().density;
        return r + (s.getWidth() - 2 * r) * (percent / 200f + 0.0005f);
    }

    @Test
    public void volumeSliderSetsVolumeBelowAndBoostAbove() {
        launch();
        AudioManager am = audio();
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        VolumeSlider slider = v(2, R.id.volume_slider);
        tap(slider, at(slider, 40));
        // The lower half sets the music stream to the percent of its maximum, rounded; a maximum
        // of 15 at 40% gives 6.
        assertEquals(Math.round(max * 0.4f), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(service.volumeBoost.isEnabled());
        // Above 100%, system volume is pinned at its maximum and the enhancer's target gain is
        // set.
        tap(slider, at(slider, 150));
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(750f, ((LoudnessEnhancer) ServiceTest.field(service.volumeBoost, "enhancer")).getTargetGain(), 0.1f);
        assertEquals("150%", text(2, R.id.percent_text));
    }

    @Test
    public void boostLevelTapAppliesAndLastLevelAsksFirst() {
        launch();
        RecyclerView levels = v(2, R.id.boost_list);
        click(row(levels, 2)); // 150 %
        // The 150% row sets the boost gain to 500.
        assertEquals(500, service.volumeBoost.getGain());
        TextView hint = v(2, R.id.hint_text);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("150%", hint.getText().toString());
        // The hint hides after 500 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, hint.getVisibility());
        // The 200% row does not apply at once: it asks first, and the click here is not settled so
        // the dialog is read as soon as it shows.
        row(levels, 3).performClick(); // 200 %: asks
        // Declining keeps gain 500 and leaves the hint setting on.
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(500, service.volumeBoost.getGain());
        assertTrue(EqualizerSettings.boostHintOn(a));
        row(levels, 3).performClick();
        // Accepting applies gain 1000 and turns the hint setting off.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1000, service.volumeBoost.getGain());
        assertFalse(EqualizerSettings.boostHintOn(a));
        assertEquals("200%", text(2, R.id.percent_text));
    }

    @Test
    public void volumeUpKeyOnVolumePageRefreshesBoostState() {
        launch();
        VolumeSlider slider = v(2, R.id.volume_slider);
        tap(slider, at(slider, 98)); // rounds to full system volume
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // While the Volume page is not current, the key leaves the slider at 98.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
        assertEquals(98, slider.getPercent());
        a.getBinding().getViewPager().setCurrentItem(2, false);
        settle();
        // On the Volume page, the same key refreshes the slider to 100.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
        assertEquals(100, slider.getPercent());
    }

    @Test
    public void playerBarSendsKeysOpensPlayerAndShowsTrack() {
        launch();
        a.findViewById(R.id.tv_open).performClick();
        // Open starts an activity whose selector asks for the music app category.
        assertTrue(shadowOf(a).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
        // The play state broadcast with playing true switches the button to the stop icon.
        a.sendBroadcast(new Intent("com.banqu.samsung.music.playstatechanged").putExtra("playing", true));
        settle();
        ImageView play = a.findViewById(R.id.playButton);
        assertEquals(R.drawable.ic_misic_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        a.findViewById(R.id.nextButton).performClick();
        a.findViewById(R.id.previousButton).performClick();
        List<Integer> codes = new ArrayList<>();
        for (KeyEvent k : shadowOf(audio()).getDispatchedMediaKeyEvents()) codes.add(k.getKeyCode());
        assertEquals(Arrays.asList(85, 85, 87, 87, 88, 88), codes); // play/pause, next, previous: down and up
        a.sendBroadcast(new Intent("com.banqu.samsung.music.metachanged").putExtra("track", "T").putExtra("artist", "A"));
        settle();
        assertEquals("T", text(-1, R.id.trackName));
        assertEquals("A", text(-1, R.id.trackArtist));
        a.findViewById(R.id.trackLayout).performClick();
        assertNotNull(shadowOf(a).getNextStartedActivity());
        // The package-prefixed trackcleared action empties the track name.
        a.sendBroadcast(new Intent(app.getPackageName() + ".trackcleared"));
        settle();
        assertEquals("", text(-1, R.id.trackName));
        a.sendBroadcast(new Intent("com.banqu.samsung.music.playstatechanged").putExtra("playing", false));
        settle();
        assertEquals(R.drawable.ic_misic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serviceBroadcastsReachTheTabs() throws Exception {
        kx.com.app.equalizer.EQActivity.presetEqualizers = null; // a kx screen's list would stand in for the store
        launch();
        BroadcastActions actions = BroadcastActions.getInstance(app);
        // The binder is used through the AIDL stub, as another process's client would use it.
        IEQService binder = IEQService.Stub.asInterface(service.binder); // as another client of the service
        binder.setEqualizerEnabled(true);
        // Setting preset 2 through the binder must reach the Equalizer tab's name.
        binder.setPreset(2);
        settle();
        List<EqPreset> presets = new PresetRepository(app).getPresets();
        assertEquals(presets.get(2).getName(), text(0, R.id.tv_preset_name));
        // The next-preset broadcast advances from 2 to 3.
        app.sendBroadcast(new Intent(actions.getNextPresetAction()));
        settle();
        assertEquals(presets.get(3).getName(), text(0, R.id.tv_preset_name));
        binder.setBassEnabled(false);
        // Turning bass off and then on makes the last call a real change that the Bass tab must
        // show.
        binder.setBassEnabled(true);
        settle();
        assertTrue(((SwitchButton) v(1, R.id.sb_bass)).isChecked());
        app.sendBroadcast(new Intent(actions.getBassUpAction()));
        app.sendBroadcast(new Intent(actions.getVirtualizerUpAction()));
        settle();
        // One up step from 0 shows "1%" on both the bass and virtualizer labels.
        assertEquals("1%", text(1, R.id.tv_bass_value));
        assertEquals("1%", text(1, R.id.tv_virtualizer_value));
        net.fenvaro.eq.bassbooster.service.ServiceJobs.applyVolumePercent(service, 150); // the volume widget
        settle();
        assertEquals("150%", text(2, R.id.percent_text));
        // Volume 0 plus the system volume broadcast refreshes the Volume tab to "0%".
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        settle();
        assertEquals("0%", text(2, R.id.percent_text));
        EqualizerSeekBar bar = band(0);
        app.sendBroadcast(new Intent(actions.getSettingsChangedAction()));
        settle();
        assertNotSame(bar, band(0)); // the equalizer is rebuilt
        app.sendBroadcast(new Intent(actions.getExitAction()));
        settle();
        // The exit broadcast finishes the activity.
        assertTrue(a.isFinishing());
    }

    /** The stored theme index picks the theme; one past the built themes falls back to the first. */
    @Test
    public void themeResultAppliesTheStoredTheme() {
        launch();
        EqualizerSeekBar bar = band(0);
        // Index 5 is one past the built themes, so the first theme is expected.
        a.getSharedPreferences("setting_preference", 0).edit().putInt("system_theme", 5).commit();
        // With the cancel extra true the result changes nothing, and the first bar is the same
        // object.
        shadowOf(a).callOnActivityResult(55, 58, new Intent().putExtra("is_cancel_select_theme", true));
        assertSame(bar, band(0));
        // With the cancel extra false the theme is applied: the equalizer is rebuilt and theme 0
        // becomes current.
        shadowOf(a).callOnActivityResult(55, 58, new Intent().putExtra("is_cancel_select_theme", false));
        settle();
        assertNotSame(bar, band(0));
        assertEquals(0, unnamed.ThemeManager.INSTANCE.getSystemTheme());
        assertSame(unnamed.ThemeManager.INSTANCE.getThemes().get(0), EqualizerThemeManager.INSTANCE.getCurrentTheme());
    }

    // The rules the jobs rest on.

    @Test
    public void customPresetIsDetectedByItsName() {
        // A custom flag with stored levels makes the start show the custom name and a preset index
        // of -1.
        SettingsUtils.setCustomPreset(app, true);
        SettingsUtils.setLibEqualizerValue(app, new int[]{100, 200, 300, 400, 500, 600, 700, 800, 900, 1000});
        launch();
        assertEquals(app.getString(R.string.fenvaro_custom), text(0, R.id.tv_preset_name));
        assertEquals(-1, EqualizerThemeManager.INSTANCE.getPresetIndex());
        // Stored levels are used in band order: index 6 of the array is 700.
        assertEquals(700, band(6).getLevel());
        click(presetRow(3));
        // After a preset pick, pausing leaves the custom flag cleared.
        controller.pause();
        assertFalse(SettingsUtils.isCustomPreset(a));
    }

    @Test
    public void storedPresetIndexPastTheListIsClampedToTheFirst() {
        // A stored index of 99 is past the list, so the start falls back to position 0, "Normal".
        SettingsUtils.savePresetIndex(app, 99);
        launch();
        assertEquals(0, EqualizerThemeManager.INSTANCE.getPresetIndex());
        assertEquals("Normal", text(0, R.id.tv_preset_name));
    }

    @Test
    public void sliderMapsUpperHalfToBoostAndBack() {
        AudioManager am = audio();
        // With full system volume and a stored boost of 500, the slider starts at 150% and the
        // gain is 500.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        VolumePrefs.saveBoostPercent(app, 500);
        launch();
        VolumeSlider slider = v(2, R.id.volume_slider);
        assertEquals(150, slider.getPercent());
        assertEquals(500, service.volumeBoost.getGain());
        // Moving down to 120% lowers the gain to 200.
        tap(slider, at(slider, 120));
        assertEquals(200, service.volumeBoost.getGain());
    }
}
