/*
 * Robolectric tests that drive the full-screen EQActivity against a real EQService. Each test sets
 * service state through the AIDL binder, opens the screen, fakes touches, clicks and broadcasts,
 * then checks the widgets, the service and the PresetDatabase together. The helpers build
 * MotionEvents, drain the paused main looper so posted work and broadcast receivers run, play the
 * 3D flip animation to its end, and look presets up by name. The service is bound in @Before
 * before any screen opens, because open() asserts that the screen has already connected.
 */
package music.bassbooster.equalizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import kx.com.app.equalizer.EQActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActivityUtils;
import unnamed.BroadcastActions;
import unnamed.EqPreset;
import unnamed.PresetDatabase;
import unnamed.Rotate3dAnimation;
import unnamed.VolumeSettings;

@RunWith(RobolectricTestRunner.class)
public class EQActivityTest {
    /**
     * JUnit makes a new test instance for every test, so these fields and the two below start
     * fresh each time; actions supplies the app's own broadcast action strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BroadcastActions actions = BroadcastActions.getInstance(app);
    private EQService service;
    private IEQService binder;

    @Before
    public void bindService() {
        // Wrapping the service's own binder with asInterface gives the test the interface the
        // screen uses, and each call reaches the service directly in this process.
        service = Start.createBoundService();
        binder = IEQService.Stub.asInterface(service.binder);
    }

    private static void idle() {
        // Under Robolectric's paused looper, posted runnables and delivered broadcasts run only
        // when the looper is idled, so tests call this after every step that posts work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EQActivity open(Intent intent) {
        // setup() runs create, start, resume and visible, and the window-focus change is then
        // delivered as it would be after resume. The idle lets the service connection callback run
        // before isFullyConnected is checked.
        EQActivity a = Robolectric.buildActivity(EQActivity.class, intent).setup().windowFocusChanged(true).get();
        idle();
        assertTrue(a.isFullyConnected);
        return a;
    }

    private EQActivity open() {
        return open(new Intent(app, EQActivity.class));
    }

    private void send(String action) {
        send(new Intent(action));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are equal and meta state is 0, which is enough for views that
        // read only the action and the coordinates.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void drag(View v, float x, float y) {
        // Only a down and an up at one point are sent, so this "drag" is a tap at (x, y); the
        // views under test must act on the position of the down or the up.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Runs the screen's 3D flip of its root to the end. */
    private static void flip(EQActivity a) {
        // Fails straight away if the click did not start a Rotate3dAnimation on the root layout.
        Animation anim = a.rootLayout.getAnimation();
        assertTrue(anim instanceof Rotate3dAnimation);
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first getTransformation call sets the animation's start time. The second, one second
        // later, moves it past its end, provided the flip lasts no longer than that, so its end
        // listener fires and the panels swap.
        anim.getTransformation(now, new Transformation());
        anim.getTransformation(now + 1000, new Transformation());
    }

    private static int res(ImageView v) {
        // Icons are compared by the resource id their drawable was inflated from, which the
        // Robolectric shadow records.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static EqPreset stored(String name) {
        // A new PresetDatabase is read on each call, so the current rows are seen; null means no
        // row has that name, which the rename and delete checks rely on.
        for (EqPreset p : new PresetDatabase(RuntimeEnvironment.getApplication()).getAll()) if (p.getName().equals(name)) return p;
        return null;
    }

    private static int indexOf(String name) {
        // The loop has no upper bound, so an absent name ends with an exception from get().
        for (int i = 0; ; i++) if (EQActivity.presetEqualizers.get(i).getName().equals(name)) return i;
    }

    private void setLevels(String preset) throws Exception {
        int[] levels = stored(preset).getLevels();
        // The stored levels are copied into the service band by band, one binder call per band, in
        // index order.
        for (int i = 0; i < levels.length; i++) binder.setBandLevel(i, levels[i]);
    }

    private static void save(Dialog d, String name) {
        ((EditText) d.findViewById(R.id.rename_etv)).setText(name);
        d.findViewById(R.id.save_tv).performClick();
    }

    /** An empty and a taken name each give their toast and keep the dialog open. */
    private void refused(Dialog d) {
        // A lone space is refused with the empty-name toast, and "Jazz", a stored preset, with the
        // name-exists toast.
        save(d, " ");
        assertEquals(app.getString(R.string.preset_empty_name), ShadowToast.getTextOfLatestToast());
        save(d, "Jazz");
        assertEquals(app.getString(R.string.preset_name_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    private static ListView popup(EQActivity a) {
        a.presetNameText.performClick();
        assertTrue(a.presetPopup.isShowing());
        return a.presetPopup.getContentView().findViewById(R.id.popup_list);
    }

    private static void bassPanelShown(EQActivity a, boolean shown) {
        // The two panels are exclusive: exactly one is VISIBLE and the other INVISIBLE.
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, a.bassPanel.getVisibility());
        assertEquals(shown ? View.INVISIBLE : View.VISIBLE, a.volumePanel.getVisibility());
    }

    private static String label(EQActivity a) {
        return a.presetNameText.getText().toString();
    }

    private float degree(EQActivity a, int strength) {
        // Maps a strength on a 0–1000 scale to a knob angle. For example 500 gives minDegree +
        // arcRange / 2, half of the sweep.
        return strength / 1000f * a.bassKnob.arcRange + a.bassKnob.minDegree;
    }

    @Test
    public void startMirrorsTheServiceBandsPresetKnobsAndPower() throws Exception {
        // The state is set before the screen opens, so these assertions check what the screen
        // reads from the service when it connects.
        setLevels("Rock");
        binder.setBassLevel(500, false);
        binder.setVirtualizerLevel(250, false);
        binder.setEqualizerEnabled(false);
        EQActivity a = open();
        // Ten bars appear because the 10-band preference is left at its default here; the test
        // below it shows five bars once that preference is false.
        assertEquals(10, a.seekBarContainer.getChildCount());
        assertEquals(stored("Rock").getLevels()[3], a.seekBars[3].getDbValue());
        assertEquals("Rock", label(a));
        assertEquals(degree(a, 500), a.bassKnob.getDegree(), 0.01f);
        assertEquals(degree(a, 500), a.bassArc.degree, 0.01f);
        assertEquals(degree(a, 250), a.virtKnob.getDegree(), 0.01f);
        assertEquals(R.drawable.eq_btn_off, res(a.enableButton));
        // With the equalizer off, the preset label and the bass knob are disabled as well as the
        // power icon showing off.
        assertFalse(a.presetNameText.isEnabled());
        assertFalse(a.bassKnob.isEnabled());
    }

    @Test
    public void notificationContentIntentOpensTheScreenOnItsEqualizerPanel() throws Exception {
        // This preference makes the foreground notification's content intent open the equalizer
        // screen. The intent is sent and drained, and Robolectric records the activity it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("start_equalizer_from_notification", true).commit();
        setLevels("Jazz");
        Notification n = shadowOf(service).getLastForegroundNotification();
        n.contentIntent.send();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EQActivity.class.getName(), started.getComponent().getClassName());
        EQActivity a = open(started);
        assertEquals("Jazz", label(a));
        // A screen opened from that intent flips to the bass panel, while the band container still
        // shows.
        flip(a);
        bassPanelShown(a, true);
        assertTrue(a.findViewById(R.id.seekBar_container).isShown());
    }

    @Test
    public void draggingABandSetsTheEqualizerAndFollowsMatchingPresets() throws Exception {
        setLevels("Flat");
        // Band 0 at 300 no longer matches Flat, so the screen opens with the default (custom)
        // label.
        binder.setBandLevel(0, 300);
        binder.setEqualizerEnabled(true);
        EQActivity a = open();
        assertEquals(app.getString(R.string.cdefault), label(a));
        EqualizerSeekBar bar = a.seekBars[0];
        // A tap at mid-height sets band 0 to 0, which makes every band equal Flat again. Both the
        // label and the service's presetName then follow that preset.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
        assertEquals(0, binder.getBandLevel(0));
        assertEquals("Flat", label(a));
        assertEquals("Flat", service.presetName);

        // A tap at the top edge sets the band's maximum, leaving every preset, so the label falls
        // back to default.
        drag(bar, bar.getWidth() / 2f, 0);
        assertEquals(EqualizerSeekBar.MAX, binder.getBandLevel(0));
        assertEquals(app.getString(R.string.cdefault), label(a));
        assertTrue(a.isDefaultPreset);
    }

    @Test
    public void knobDragSetsBassAndPowerButtonTogglesTheEqualizer() throws Exception {
        binder.setEqualizerEnabled(true);
        EQActivity a = open();
        // centerX is used for the y centre as well, so the knob is treated as square. The move
        // turns from straight below the centre to straight left of it.
        float c = a.bassKnob.centerX;
        touch(a.bassKnob, MotionEvent.ACTION_DOWN, c, c + 40);
        touch(a.bassKnob, MotionEvent.ACTION_MOVE, c - 40, c);
        touch(a.bassKnob, MotionEvent.ACTION_UP, c - 40, c);
        assertTrue(binder.getBassLevel() > 0);
        // The service level is the knob's sweep fraction times maxBassLevel, truncated to an int.
        assertEquals((int) (a.bassKnob.getDegreeFraction() * EQService.maxBassLevel), binder.getBassLevel());
        // The BassBoost effect inside the service carries the same strength, so the binder value
        // is not only stored but applied.
        assertEquals(binder.getBassLevel(), ((BassBoost) ServiceTest.field(service.equalizerSettings, "bassBoost")).getRoundedStrength());
        assertEquals(a.bassKnob.getDegree(), a.bassArc.degree, 0.01f);

        a.enableButton.performClick();
        // The click's work reaches the service through posted calls, so the looper is drained
        // before the effect state is read.
        idle();
        assertFalse(binder.isEqualizerEnabled());
        assertFalse(((Equalizer) ServiceTest.field(service.equalizerSettings, "equalizer")).getEnabled());
        assertEquals(R.drawable.eq_btn_off, res(a.enableButton));
        a.enableButton.performClick();
        idle();
        assertTrue(((Equalizer) ServiceTest.field(service.equalizerSettings, "equalizer")).getEnabled());
        assertEquals(R.drawable.eq_btn_on, res(a.enableButton));
    }

    @Test
    public void presetsPopupPicksStoresRenamesAndDeletes() throws Exception {
        // Band 1 at 1200 matches no preset, and with such a custom curve the popup's store entry
        // is visible.
        binder.setBandLevel(1, 1200);
        EQActivity a = open();
        // The store entry sits beside the list in the popup, so it is found through the list's
        // parent.
        View store = ((View) popup(a).getParent()).findViewById(R.id.preset_store_tv);
        assertEquals(View.VISIBLE, store.getVisibility());
        store.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        refused(dialog);
        // A valid name closes the dialog and stores the current bands, including band 1's 1200,
        // and the new preset becomes current on screen and in the service.
        save(dialog, "Mine");
        assertFalse(dialog.isShowing());
        assertEquals(1200, stored("Mine").getLevels()[1]);
        assertEquals("Mine", label(a));
        assertEquals("Mine", service.presetName);

        int pop = indexOf("Pop");
        // The clicked position doubles as an index into EQActivity.presetEqualizers, so the popup
        // rows are in the same order as that list.
        popup(a).performItemClick(null, pop, pop);
        assertEquals("Pop", label(a));
        assertEquals("Pop", service.presetName);
        assertEquals(stored("Pop").getLevels()[2], binder.getBandLevel(2));

        ListView list = popup(a);
        // The long-click listener is called directly to open the rename dialog. It applies the
        // same name rules as the store dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pop, pop);
        dialog = ShadowDialog.getLatestDialog();
        refused(dialog);
        // The rename replaces "Pop" with "Pop 2" and keeps it as the current preset.
        save(dialog, "Pop 2");
        assertNull(stored("Pop"));
        assertEquals("Pop 2", label(a));
        assertEquals("Pop 2", service.presetName);

        list = popup(a);
        // The same position now holds "Pop 2", showing that a rename keeps the row in place.
        // Deleting the current preset returns the label to default.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pop, pop);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
        assertNull(stored("Pop 2"));
        assertEquals(app.getString(R.string.cdefault), label(a));
        assertTrue(a.isDefaultPreset);
    }

    @Test
    public void volumeDialSwitchAndValueReachTheBoostAndAreStored() throws Exception {
        EQActivity a = open();
        VolumeBoostView dial = a.volumeBoostView;
        float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
        // A tap at the dial's centre switches the boost on, both in the stored settings and in the
        // service.
        drag(dial, cx, cy);
        assertTrue(VolumeSettings.VolumePrefs.isEnabled(app));
        assertTrue(service.volumeBoost.isEnabled());

        // This point is straight above the centre at 70% of the smaller half-size; for a 200×200
        // view it is (100, 30). There the dial reads half of the maximum value.
        float top = cy - Math.min(cx, cy) * 0.7f;
        touch(dial, MotionEvent.ACTION_DOWN, cx, top);
        assertEquals(VolumeSettings.VolumePrefs.getMax() / 2, dial.getValue());
        // While the finger is still down, the value already reaches the service's gain and the
        // LoudnessEnhancer is enabled.
        assertEquals(dial.getValue(), service.volumeBoost.getGain());
        assertTrue(((LoudnessEnhancer) ServiceTest.field(service.volumeBoost, "enhancer")).getEnabled());
        touch(dial, MotionEvent.ACTION_UP, cx, top);
        // The value reaches the stored settings on the up event.
        assertEquals(dial.getValue(), VolumeSettings.VolumePrefs.getValue(app));
    }

    @Test
    public void buttonsFlipPanelsOpenSettingsAndTheLockedStorePage() {
        EQActivity a = open();
        a.visualizerButton.performClick();
        // Each panel switch starts a new flip that has to be run to its end before the panels
        // swap.
        flip(a);
        bassPanelShown(a, true);
        a.backView.performClick();
        flip(a);
        bassPanelShown(a, false);

        ShadowActivity shadow = shadowOf(a);
        a.settingsView.performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings2Activity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings opens for a result with request code 209.
        assertEquals(209, settings.requestCode);

        a.menuButton.performClick();
        assertTrue(a.lockDialog.isShowing());
        // The pay entry closes the lock dialog and opens a store page for the paid package id. The
        // app stays not ad-free and the lock button stays GONE.
        a.dialogPayView.performClick();
        assertFalse(a.lockDialog.isShowing());
        Intent storePage = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, storePage.getAction());
        assertEquals("market://details?id=music.bassbooster.equalizer.pay", storePage.getDataString());
        assertFalse(ActivityUtils.isAdFree(a));
        assertEquals(View.GONE, a.lockButton.getVisibility());
    }

    @Test
    public void closeLongPressStopsTheServiceAndTheExitBroadcastFinishesScreens() {
        EQActivity other = open();
        EQActivity a = open();
        // A long press on close finishes this screen and starts the service with the exit action.
        a.closeButton.performLongClick();
        assertTrue(a.isFinishing());
        Intent exit = shadowOf(app).getNextStartedService();
        while (exit.getAction() == null) exit = shadowOf(app).getNextStartedService();
        assertEquals(actions.getExitAction(), exit.getAction());
        assertFalse(other.isFinishing());
        // Robolectric does not run started services by itself, so the exit intent is handed to
        // onStartCommand by hand. The service then stops itself, finishes the other open screen
        // and shows the exit toast.
        service.onStartCommand(exit, 0, 2);
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(other.isFinishing());
        assertEquals(app.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerControlsSendMediaKeysAndBroadcastsUpdateThePlayArea() {
        EQActivity a = open();
        // Together with the three clicks after the broadcast, this click produces, in order,
        // play-pause, previous, next and stop media keys.
        a.playImage.performClick();
        String play = "music.bassbooster.equalizer.playstatechanged";
        // A play-state broadcast with isPlaying true swaps the idle layout for the playing layout
        // and shows the pause icon.
        send(new Intent(play).putExtra("isPlaying", true));
        assertEquals(View.GONE, a.idleLayout.getVisibility());
        assertEquals(View.VISIBLE, a.playingLayout.getVisibility());
        assertEquals(View.GONE, a.playImage.getVisibility());
        assertEquals(R.drawable.pause, res(a.playPauseImage));
        a.playPauseImage.performClick();
        a.middleImage.performClick();
        a.rightImage.performClick();
        List<Integer> codes = new ArrayList<>();
        // Only ACTION_DOWN events are kept, so each press counts once even if an up event follows
        // it.
        for (KeyEvent k : shadowOf(a.audioManager).getDispatchedMediaKeyEvents()) if (k.getAction() == KeyEvent.ACTION_DOWN) codes.add(k.getKeyCode());
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_STOP), codes);

        send(new Intent("music.bassbooster.equalizer.metachanged").putExtra("track", "Song").putExtra("artist", "Band"));
        assertEquals("Song", a.trackNameText.getText().toString());
        assertEquals("Band", a.trackArtistText.getText().toString());
        // A metadata broadcast without track extras gives the unable-to-load toast instead of new
        // texts.
        send("music.bassbooster.equalizer.metachanged");
        assertEquals(app.getString(R.string.unable_load_metadata), ShadowToast.getTextOfLatestToast());
        send("music.bassbooster.equalizer.trackcleared");
        assertEquals("", a.trackNameText.getText().toString());
        // Without the isPlaying extra, the state reads as not playing, so the play icon returns.
        send(play);
        assertEquals(R.drawable.play, res(a.playPauseImage));
    }

    @Test
    public void serviceBroadcastsReachTheScreen() throws Exception {
        VolumeSettings.VolumePrefs.setEnabled(app, true);
        binder.setBassLevel(500, false);
        binder.setVirtualizerLevel(500, false);
        binder.setEqualizerEnabled(true);
        setLevels("Jazz");
        EQActivity a = open();
        // The boost-off action clears the dial's private enabled flag, which is read by
        // reflection.
        send(actions.getVolumeBoostOffAction());
        assertFalse((Boolean) ServiceTest.field(a.volumeBoostView, "enabled"));

        send(actions.getBassUpAction());
        // Bass up moves 500 to 510 and virtualizer down moves 500 to 490, both on the 0–1000 scale
        // that degree() assumes.
        assertEquals(degree(a, 510), a.bassKnob.getDegree(), 0.01f);
        send(actions.getVirtualizerDownAction());
        assertEquals(degree(a, 490), a.virtKnob.getDegree(), 0.01f);

        send(actions.getNextPresetAction());
        // The next-preset action picks the entry after Jazz in the static preset list, and the
        // bars take its band levels.
        EqPreset next = EQActivity.presetEqualizers.get(indexOf("Jazz") + 1);
        assertEquals(next.getName(), label(a));
        assertEquals(next.getBandLevel(4), a.seekBars[4].getDbValue());
        float c = a.bassKnob.centerX; // a knob turn keeps the new preset's name
        touch(a.bassKnob, MotionEvent.ACTION_DOWN, c, c + 40);
        touch(a.bassKnob, MotionEvent.ACTION_UP, c, c + 40);
        assertEquals(next.getName(), service.presetName);
        // Boost changes made through the binder reach the screen's dial once the looper runs.
        binder.setVolumeLevel(300); // the Volume tab's boost
        idle();
        assertEquals(300, a.volumeBoostView.getValue());

        binder.setEqualizerEnabled(false);
        idle();
        assertEquals(R.drawable.eq_btn_off, res(a.enableButton));
        assertFalse(a.presetNameText.isEnabled());

        // Committing the preference alone, without reopening the screen, rebuilds the bars as
        // five.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_changed_ten", false).commit();
        idle();
        assertEquals(5, a.seekBarContainer.getChildCount());
        assertEquals(5, a.seekBars.length);
    }

    @Test
    public void presetLabelMatchesOnlyWhenEveryBandEqualsThePreset() throws Exception {
        setLevels("Jazz");
        EQActivity a = open();
        int jazz = indexOf("Jazz");
        // isCurrentPreset matches only when every band equals the preset, so raising one band by
        // 100 breaks the Jazz match.
        assertTrue(a.isCurrentPreset(jazz));
        assertFalse(a.isCurrentPreset(indexOf("Rock")));
        binder.setBandLevel(4, binder.getBandLevel(4) + 100);
        assertFalse(a.isCurrentPreset(jazz));
    }

    @Test
    public void knobFractionOfItsSweepIsTheFractionOfTheServiceMaximum() throws Exception {
        EQActivity a = open();
        // The knob is reset to its minimum first, so that adding a quarter of the sweep sends
        // exactly a quarter of maxBassLevel.
        a.bassKnob.setDegree(a.bassKnob.minDegree);
        a.bassKnob.addDegree(a.bassKnob.arcRange / 4f);
        assertEquals(EQService.maxBassLevel / 4, binder.getBassLevel());
        // Adding far more than the sweep clamps the level at the maximum; the negative overshoot
        // for the virtualizer below clamps it at 0.
        a.bassKnob.addDegree(10000);
        assertEquals(EQService.maxBassLevel, binder.getBassLevel());
        a.virtKnob.setDegree(a.virtKnob.minDegree);
        a.virtKnob.addDegree(a.virtKnob.arcRange / 2f);
        assertEquals(EQService.maxVirtualizerLevel / 2, binder.getVirtualizerLevel());
        a.virtKnob.addDegree(-10000);
        assertEquals(0, binder.getVirtualizerLevel());
    }
}
