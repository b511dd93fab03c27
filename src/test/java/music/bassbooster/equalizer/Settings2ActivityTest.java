/*
 * Opens Settings2Activity under Robolectric and checks its rows. Each checkbox row shows a stored
 * preference and writes it back when tapped, and the notification and ten-band rows also act on a
 * running EQService. The link rows start screens or store pages. The isMarqueeActivity extra puts
 * the screen on a path where leaving it sets result code 61 or 62 instead of the default. Paid
 * state is a static flag that one test sets, so it is reset after every test.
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
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.fenvaro.marquee.ui.MarqueeSettings2Activity;

import kx.com.app.equalizer.Settings2Activity;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.eq.bassbooster.service.EQService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ActivityUtils;
import unnamed.BandConfig;
import unnamed.BroadcastActions;
import unnamed.MarqueeStyle;

@RunWith(RobolectricTestRunner.class)
public class Settings2ActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void notPaid() {
        ActivityUtils.setPaid(false);
    }

    /**
     * Builds the screen through setup, so it is resumed; fromMarquee adds the extra that selects
     * the marquee path.
     */
    private Settings2Activity open(boolean fromMarquee) {
        Intent intent = new Intent(app, Settings2Activity.class);
        if (fromMarquee) intent.putExtra("isMarqueeActivity", true);
        return Robolectric.buildActivity(Settings2Activity.class, intent).setup().get();
    }

    /**
     * Clicks the whole row rather than the checkbox, idles so the click's work has run, and
     * returns the box's state afterwards.
     */
    private static boolean tap(Activity a, int row, int box) {
        a.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((CheckBox) a.findViewById(box)).isChecked();
    }

    @Test
    public void checkBoxesShowTheStoredValuesAndStoreTaps() {
        // Only two keys are stored, so the other boxes show their defaults: the notification-start
        // box unchecked and the reverb box checked.
        prefs.edit().putBoolean("enable_vibration", false).putBoolean("start_equalizer_first", true).apply();
        Settings2Activity a = open(false);
        assertFalse(((CheckBox) a.findViewById(R.id.vibration_checkbox)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.start_equalizer_first_checkbox)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.start_equalizer_from_notification_checkbox)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.reverb_checkbox)).isChecked());

        assertTrue(tap(a, R.id.vibration_box, R.id.vibration_checkbox));
        assertTrue(prefs.getBoolean("enable_vibration", false));
        assertFalse(tap(a, R.id.start_equalizer_first, R.id.start_equalizer_first_checkbox));
        assertFalse(prefs.getBoolean("start_equalizer_first", true));
        assertTrue(tap(a, R.id.start_equalizer_from_notification, R.id.start_equalizer_from_notification_checkbox));
        assertTrue(prefs.getBoolean("start_equalizer_from_notification", false));
        assertFalse(tap(a, R.id.reverb_box, R.id.reverb_checkbox));
        assertFalse(prefs.getBoolean("enable_reverb", true));
        assertEquals(View.GONE, a.findViewById(R.id.full_model).getVisibility());
    }

    @Test
    public void notificationBoxCancelsAndShowsTheServiceNotification() {
        // The service is created and its notification posted under id 1 before the screen opens,
        // so the box has something to cancel.
        EQService service = Robolectric.buildService(EQService.class).create().get();
        service.updateNotification();
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1));
        Settings2Activity a = open(false);
        assertTrue(((CheckBox) a.findViewById(R.id.notification_checkbox)).isChecked());

        // Unchecking stores false and cancels notification 1; checking again stores true and posts
        // it anew.
        assertFalse(tap(a, R.id.notification_box, R.id.notification_checkbox));
        assertFalse(prefs.getBoolean("enable_notification", true));
        assertNull(shadowOf(nm).getNotification(1));

        assertTrue(tap(a, R.id.notification_box, R.id.notification_checkbox));
        assertTrue(prefs.getBoolean("enable_notification", false));
        assertNotNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void tenBandBoxSwitchesTheServiceBetweenTenAndFiveBands() {
        // A live service is needed so the band change reaches its effect; with the default setting
        // it reports ten band levels.
        EQService service = Robolectric.buildService(EQService.class).create().get();
        Settings2Activity a = open(false);
        String bandsChanged = BroadcastActions.getInstance(app).getBandsChangedAction();
        assertEquals(View.VISIBLE, a.findViewById(R.id.enable_changed_ten).getVisibility());
        assertTrue(((CheckBox) a.findViewById(R.id.enable_changed_ten_checkbox)).isChecked());
        assertEquals(10, service.getEqAudioEffect().getBandLevels().length);

        // Unchecking drops BandConfig and the service's effect to five bands and sends the
        // bands-changed broadcast; checking again restores ten.
        assertFalse(tap(a, R.id.enable_changed_ten, R.id.enable_changed_ten_checkbox));
        assertFalse(prefs.getBoolean("enable_changed_ten", true));
        assertEquals(5, BandConfig.getBandCount());
        assertEquals(5, service.getEqAudioEffect().getBandLevels().length);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> bandsChanged.equals(i.getAction())));

        assertTrue(tap(a, R.id.enable_changed_ten, R.id.enable_changed_ten_checkbox));
        assertEquals(10, service.getEqAudioEffect().getBandLevels().length);
    }

    @Test
    public void marqueeRowOpensMarqueeSettingsOrReturns61() {
        shadowOf(app).checkActivities(true); // as a device does: only declared screens start
        Settings2Activity a = open(true);
        a.findViewById(R.id.marquee).performClick();
        // The marquee path starts the marquee settings for a result under request code 57; that
        // screen is then built from the same intent to check it opens.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MarqueeSettings2Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(57, started.requestCode);
        assertTrue(Robolectric.buildActivity(MarqueeSettings2Activity.class, started.intent).setup().get().getWindow().getDecorView().isShown());
        assertNotNull(MarqueeStyle.getCurrent());
        // The current style's title is expected to be '#' followed by eight uppercase hex digits.
        assertTrue(MarqueeStyle.getCurrent().getBuilder().title.matches("#[0-9A-F]{8}"));
        // Hidden by the test first, so the check below shows that an OK result makes the screen
        // show the circle view again.
        a.findViewById(R.id.marquee_circle_view).setVisibility(View.GONE);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.marquee_circle_view).getVisibility());
        assertFalse(a.isFinishing());

        // Without the marquee extra, the same row finishes the screen with result code 61.
        Settings2Activity plain = open(false);
        plain.findViewById(R.id.marquee).performClick();
        assertTrue(plain.isFinishing());
        assertEquals(61, shadowOf(plain).getResultCode());
    }

    @Test
    public void linksOpenTheirScreensAndStorePages() {
        Settings2Activity a = open(false);
        a.findViewById(R.id.privacy_btn).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The gift row is visible while unpaid; the paid test below expects it gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.setting_gift).getVisibility());
        a.findViewById(R.id.setting_gift).performClick();
        assertEquals(GiftWithGameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.rate_btn).performClick();
        // Rate and get-pro each start a VIEW intent for a store page, one with this app's id and
        // one with its paid variant's id.
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=music.bassbooster.equalizer", rate.getDataString());

        a.findViewById(R.id.share_btn).performClick();
        // Share starts a chooser wrapping a SEND intent whose text ends with this app's id.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=music.bassbooster.equalizer"));

        a.findViewById(R.id.get_pro_bt).performClick();
        Intent pro = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals("market://details?id=music.bassbooster.equalizer.pay", pro.getDataString());
    }

    @Test
    public void removeAdsNeverRemovesAdsUnlessPaid() {
        Settings2Activity a = open(false);
        // Unpaid, the remove-ads button opens a dialog, and both the button and its layout stay
        // visible.
        a.findViewById(R.id.remove_ad_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.remove_ad_bt).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.remove_ad_bt_layout).getVisibility());

        // A new screen is opened after setting paid; it is expected to hide the ad button, its
        // layout and the gift row.
        ActivityUtils.setPaid(true);
        Settings2Activity paid = open(false);
        assertEquals(View.GONE, paid.findViewById(R.id.remove_ad_bt).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.remove_ad_bt_layout).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.setting_gift).getVisibility());
    }

    @Test
    public void backAndHomeFinishWith62OnTheMarqueePath() {
        Settings2Activity plain = open(false);
        // Off the marquee path, back leaves the default RESULT_CANCELED result.
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());

        Settings2Activity back = open(true);
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(62, shadowOf(back).getResultCode());

        Settings2Activity home = open(true);
        // The up button is found as an ImageButton child of the toolbar; if there are several, the
        // last is clicked.
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        View up = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) up = toolbar.getChildAt(i);
        }
        up.performClick();
        assertTrue(home.isFinishing());
        assertEquals(62, shadowOf(home).getResultCode());
    }

    @Test
    public void exitAndCloseBroadcastsFinishIt() {
        Settings2Activity exit = open(false);
        // Both broadcasts are implicit, with no package, and each finishes a resumed screen once
        // the looper has run its receiver.
        app.sendBroadcast(new Intent("music.bassbooster.equalizer.exit"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exit.isFinishing());

        Settings2Activity close = open(false);
        app.sendBroadcast(new Intent("music.bassbooster.equalizer.close_full_activity"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(close.isFinishing());

        // Where the registration is refused (a target of 34 wants an export flag), the screen still closes.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // The target is raised on the application's info so the export-flag check applies; this
        // block passes only if setup and destroy throw nothing.
        app.getApplicationInfo().targetSdkVersion = 34;
        try {
            Robolectric.buildActivity(Settings2Activity.class).setup().destroy();
        } finally {
            // Cleared in finally so later tests run without the check, even if building the screen
            // fails.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }
}
