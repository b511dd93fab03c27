/*
 * Runs the app's start-up under Robolectric from a plain main method. main stores the optional
 * activity class name in the start.activity system property, the only way it reaches Launch,
 * because JUnitCore builds the test itself. Launch resolves the intent, registers a created
 * EQService for binding, sets up the activity and feeds it any EQService starts the activity
 * queued. It then gives window focus, idles the main looper and draws the decor view to a PNG. The
 * exit code tells whether that one test passed.
 */
package music.bassbooster.equalizer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.fenvaro.eq.bassbooster.service.EQService;

/**
 * The start command: runs the manifest's application under Robolectric with EQService created and
 * bound as on a device, brings the launcher activity (or the activity class named as the first
 * argument) to resumed with window focus and saves a PNG of its window under target/.
 */
public class Start {
    public static void main(String[] args) {
        // An empty first argument counts as none, so the launcher activity is used.
        if (args.length > 0 && !args[0].isEmpty()) System.setProperty("start.activity", args[0]);
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** As a device does: the app's start or bind creates EQService, and every bind gets its binder. */
    static EQService createBoundService() {
        Application app = RuntimeEnvironment.getApplication();
        EQService service = Robolectric.buildService(EQService.class).create().get();
        // Robolectric hands this binder to bindService calls for this component, so the app talks
        // to this one instance.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EQService.class), service.onBind(new Intent(app, EQService.class)));
        return service;
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        @SuppressWarnings("unchecked")
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            String name = System.getProperty("start.activity", "");
            Intent intent = name.isEmpty()
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name);
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Must come before setup(), since binds made from onCreate through onResume need the
            // binder already registered.
            EQService service = createBoundService();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            // Robolectric only records startService calls. Each recorded intent is taken off the
            // queue, and only those for EQService are replayed into the same instance, with flags
            // and start id 0.
            for (Intent started; (started = Shadows.shadowOf((Application) app).getNextStartedService()) != null; ) {
                if (EQService.class.getName().equals(started.getComponent().getClassName())) service.onStartCommand(started, 0, 0);
            }
            controller.windowFocusChanged(true);
            // Runs main-looper work posted during setup, up to 100 ms of simulated time.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View root = activity.getWindow().getDecorView();
            // Sized from the decor view's laid-out size; createBitmap throws if either is 0.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // Relative to the working directory: a type named Foo gives target/screenshot-Foo.png.
            File file = new File("target", "screenshot-" + type.getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(type.getName() + " resumed: " + activity.getWindow().getDecorView().isShown()
                    + ", screenshot " + file.getAbsolutePath());
        }
    }
}
