/*
 * Robolectric tests for the drawer menu that MainActivity puts into R.id.menuLayout: its theme
 * colours, its vibration and 5/10-band switches, and items that open screens or send the service
 * its exit action. The menu arrives after setup returns, so each test calls start(), which polls
 * the main looper until the menu fragment has a view. tap() clicks an item and then lets 500 ms of
 * looper time pass. frames() advances time in 16 ms steps while drawing the decor view so the
 * drawer's slide runs to the end. Preferences written before start() are what the menu shows.
 */
package music.bassbooster.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.eq.bassbooster.activity.MainActivity;
import net.fenvaro.eq.bassbooster.activity.MarqueeSettings2ActivityImp;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import unnamed.BroadcastActions;
import unnamed.EqualizerThemeManager;
import unnamed.MarqueeConfig;
import unnamed.ThemeColors;

/** The drawer menu of MainActivity and the screens its items open (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The application whose "setting_preference" file and started intents the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Advances the main looper clock by 500 ms, running everything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Starts MainActivity as the launcher does and waits until initData has put the menu in. */
    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 300 polls of 10 ms, about 3 s of wall time, ending early once the menu view
        // exists.
        for (int i = 0; i < 300 && menu(activity) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        idle();
        assertNotNull("menu fragment in R.id.menuLayout", menu(activity));
        return activity;
    }

    private static View menu(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.menuLayout);
        return f == null ? null : f.getView();
    }

    /** Runs the drawer's slide: frames go by and the window is drawn, as the screen does. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view; createBitmap throws if its width or height is 0,
        // so the window must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms give about 640 ms for the drawer animation.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static void tap(View menu, int id) {
        menu.findViewById(id).performClick();
        idle();
    }

    private SharedPreferences settings() {
        // The preference file the menu reads for vibration and that MainActivity checks when a
        // screen returns.
        return app.getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
    }

    @Test
    public void menuButtonOpensThemedDrawerBackClosesItAndPresetPopupBlocksIt() throws Exception {
        MainActivity activity = start();
        View menu = menu(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        ThemeColors theme = EqualizerThemeManager.INSTANCE.getCurrentTheme();
        // The menu background and item text take their colours from the current theme.
        assertEquals(ContextCompat.getColor(activity, theme.primaryColor()),
                ((ColorDrawable) menu.findViewById(R.id.menu_container).getBackground()).getColor());
        TextView close = menu.findViewById(R.id.close_item);
        assertEquals(ContextCompat.getColor(activity, theme.menuTextColor()), close.getCurrentTextColor());
        assertNotNull(close.getCompoundDrawablesRelative()[0]);
        // The extra item is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.extra_item).getVisibility());

        activity.findViewById(R.id.menuBtn).performClick();
        frames(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // the promotion stand-in has nothing to show
        assertEquals(View.GONE, menu.findViewById(R.id.promotion_play_icon_layout).getVisibility());
        // Back closes the open drawer instead of finishing the activity.
        activity.onBackPressed();
        frames(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        // while the Equalizer tab's preset popup shows, the menu button does nothing
        activity.findViewById(R.id.cl_list).performClick();
        // The preset popup is open here, so the next menu press must leave the drawer closed.
        idle();
        activity.findViewById(R.id.menuBtn).performClick();
        frames(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void vibrationSwitchShowsStoredValueFlipsStoresItAndMainActivityFollows() throws Exception {
        // Storing false before start makes the switch show off, and vibrate() then does nothing.
        settings().edit().putBoolean("is_vibration", false).commit();
        MainActivity activity = start();
        View menu = menu(activity);
        SwitchButton vibration = menu.findViewById(R.id.vibration_switch);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(vibration.isShow());
        activity.vibrate();
        assertFalse(shadowOf(vibrator).isVibrating());

        // Tapping the row, not the switch itself, flips the value, stores true, and vibrate() now
        // runs.
        tap(menu, R.id.vibration_item);
        assertTrue(vibration.isShow());
        assertTrue(settings().getBoolean("is_vibration", false));
        activity.vibrate();
        assertTrue(shadowOf(vibrator).isVibrating());

        // A second tap flips it back and stores false.
        tap(menu, R.id.vibration_item);
        assertFalse(vibration.isShow());
        assertFalse(settings().getBoolean("is_vibration", true));
    }

    @Test
    public void optionItemStoresTheTenBandOptionAndTheEqualizerReloadsWithIt() throws Exception {
        Start.createBoundService();
        MainActivity activity = start();
        View menu = menu(activity);
        SwitchButton option = menu.findViewById(R.id.option_switch);
        ViewGroup bands = activity.findViewById(R.id.seek_bar_container);
        assertTrue(option.isShow());
        // By default the option is on and the Equalizer tab shows 10 bands.
        assertEquals(10, bands.getChildCount());

        tap(menu, R.id.option_item);
        // The option is stored under "enable_changed_ten" in the default preferences, and false
        // there means 5 bands.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_changed_ten", true));
        assertFalse(option.isShow());
        assertEquals(5, bands.getChildCount());
    }

    @Test
    public void closeItemSendsTheServiceItsExitActionAndEndsTheScreen() throws Exception {
        MainActivity activity = start();
        tap(menu(activity), R.id.close_item);
        Intent exit = shadowOf(app).getNextStartedService();
        while (exit != null && exit.getAction() == null) exit = shadowOf(app).getNextStartedService();
        assertEquals(EQService.class.getName(), exit.getComponent().getClassName());
        assertEquals(BroadcastActions.getInstance(app).getExitAction(), exit.getAction());
        assertTrue(activity.isFinishing());
        // Delivering that exit intent makes the service stop itself.
        EQService service = Robolectric.buildService(EQService.class, exit).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void marqueeItemConfiguresColoursOpensSettingsFor57AndReturnRefreshes() throws Exception {
        MainActivity activity = start();
        View menu = menu(activity);
        View effect = activity.findViewById(R.id.effectView);
        assertEquals(View.GONE, effect.getVisibility());

        tap(menu, R.id.marquee_item);
        ThemeColors theme = EqualizerThemeManager.INSTANCE.getCurrentTheme();
        // MarqueeConfig receives the theme's colour and switch image before the settings screen
        // opens.
        assertEquals(ContextCompat.getColor(activity, theme.primaryColor()), MarqueeConfig.get("primaryColor"));
        assertEquals(theme.switchOnImage(), MarqueeConfig.get("onImage"));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is started for a result with request code 57.
        assertEquals(57, settings.requestCode);
        assertEquals(MarqueeSettings2ActivityImp.class.getName(), settings.intent.getComponent().getClassName());
        // The started screen builds from that intent and has a toggle view.
        Activity screen = Robolectric.buildActivity(MarqueeSettings2ActivityImp.class, settings.intent).setup().get();
        assertNotNull(screen.findViewById(android.R.id.toggle));

        // back with music playing and the vibration setting changed meanwhile
        shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        settings().edit().putBoolean("is_vibration", false).commit();
        // Returning OK with music playing shows the effect view with a gradient background and
        // reloads the vibration switch from the stored false.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, effect.getVisibility());
        assertTrue(effect.getBackground() instanceof GradientDrawable);
        assertFalse(((SwitchButton) menu.findViewById(R.id.vibration_switch)).isShow());
    }

    @Test
    public void giftProVersionFeatureAndPageItemsOpenWhatTheyName() throws Exception {
        MainActivity activity = start();
        View menu = menu(activity);
        // Gift opens GiftWithGameActivity; pro version and page open store URIs with ACTION_VIEW;
        // feature opens PrivacyActivity.
        tap(menu, R.id.gift_item);
        assertEquals(GiftWithGameActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(menu, R.id.pro_version_item);
        Intent pro = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals("market://details?id=music.bassbooster.equalizer.pay", pro.getDataString());
        tap(menu, R.id.feature_item);
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(menu, R.id.page_item);
        assertEquals("market://details?id=music.bassbooster.equalizer",
                shadowOf(app).getNextStartedActivity().getDataString());
        // No further activity was started, so each tap started exactly one.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
