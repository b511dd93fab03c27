/*
 * Opens each screen under Robolectric and checks that one view it must show is on screen and that
 * the screen is not closing itself. A last test starts EQService and hands its binder to the
 * framework, so that MainActivity's bind receives that binder. It then checks that enabling
 * through the binder is visible from the activity. Every screen test goes through open, which
 * drives the lifecycle and then drains the main looper before asserting.
 */
package music.bassbooster.equalizer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import kx.com.app.equalizer.AudioActivity;
import kx.com.app.equalizer.EQActivity;
import kx.com.app.equalizer.EqualizerActivity;
import kx.com.app.equalizer.Settings2Activity;
import net.fenvaro.eq.bassbooster.activity.MainActivity;
import net.fenvaro.eq.bassbooster.activity.MarqueeSettings2ActivityImp;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.service.IEQService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every declared screen opens to resumed with its main views; the service starts and binds. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, post-create, resume and visible, and idling the main looper
     * afterwards runs work the screen posted during those steps. isShown needs the view and every
     * ancestor visible and attached, and the simple class name labels a failure.
     */
    private <T extends Activity> T open(Class<T> type, int mainView) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(type.getSimpleName(), activity.findViewById(mainView).isShown());
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void mainActivityShowsItsPages() {
        open(MainActivity.class, R.id.viewPager);
    }

    @Test
    public void eqActivityShowsItsVolumePanelFirst() {
        open(EQActivity.class, R.id.volume_boost);
    }

    @Test
    public void equalizerActivityShowsItsBands() {
        open(EqualizerActivity.class, R.id.seekbar_container);
    }

    @Test
    public void audioActivityShowsItsBoostDial() {
        open(AudioActivity.class, R.id.controls);
    }

    @Test
    public void settingsShowItsCheckBoxes() {
        open(Settings2Activity.class, R.id.notification_checkbox);
    }

    @Test
    public void marqueeSettingsShowItsSwitch() {
        open(MarqueeSettings2ActivityImp.class, android.R.id.toggle);
    }

    @Test
    public void serviceStartsAndMainActivityBindsToIt() throws Exception {
        EQService service = Robolectric.buildService(EQService.class).create().startCommand(0, 1).get();
        IBinder binder = service.onBind(new Intent(app, EQService.class));
        // asInterface returns the local Stub itself when the binder lives in this process, so
        // assertSame proves the calls below reach the service object directly rather than a proxy.
        IEQService eq = IEQService.Stub.asInterface(binder);
        assertSame(binder, eq);
        // Registers the binder for this component, so when MainActivity binds during open it is
        // connected to this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EQService.class), binder);
        MainActivity main = open(MainActivity.class, R.id.viewPager);
        eq.setEqualizerEnabled(true);
        assertTrue(main.isEqualizerEnabled());
        eq.setEqualizerEnabled(false);
        assertFalse(main.isEqualizerEnabled());
    }
}
