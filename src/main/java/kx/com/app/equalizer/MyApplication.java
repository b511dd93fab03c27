/*
 * Sets up the app process: right after the base context is attached it installs a helper on it,
 * and in onCreate it decides whether ten-band equalizer mode is on, initialises app-wide
 * singletons and activity tracking, and builds the notification icon configuration. It also
 * overrides four base-class hooks, each returning a constant value.
 */
package kx.com.app.equalizer;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.ads.consent.DebugGeography;

import music.bassbooster.equalizer.R;

import unnamed.AppInitializer;
import unnamed.ActivityHelper;
import unnamed.NotificationConfig;
import unnamed.DebugLog;
import unnamed.BaseContextInstaller;
import unnamed.TenBandConfig;

public class MyApplication extends MyBaseApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs as soon as the base context exists, before onCreate and the code that reads
        // preferences.
        BaseContextInstaller.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isOpenTenEq=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_changed_ten", true);

        DebugLog.debug("isOpenTenEq="+isOpenTenEq);

        // Ten-band mode needs both Android 10 (API 29, Q) or newer and the stored flag, which
        // defaults to true when never set, so on older devices it stays off whatever the
        // preference says.
        TenBandConfig.Companion.getInstance().setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isOpenTenEq);
          AppInitializer.Companion.getInstance().init();

        ActivityHelper.init(this);

        NotificationConfig.Builder builder = new NotificationConfig.Builder();
        builder.setOnIcon(R.drawable.zeq_notification_on);
        builder.setOffIcon(R.drawable.zeq_notification_off);
        builder.setOngoing(false);
        builder.build();

    }

    @Override
    public int g() {
        return 0;
    }

    @Override
    public String[] e() {
        return new String[0];
    }

    @Override
    public boolean d() {
        return false;
    }

    @Override
    public DebugGeography b() {
        return null;
    }

}
