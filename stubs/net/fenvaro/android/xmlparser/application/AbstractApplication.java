// Stand-in for the maker's xmlparser library base Application; its ad/consent settings hooks are
// declared for the app to answer, and nothing is done with them (no ads, no consent form).
package net.fenvaro.android.xmlparser.application;

import android.app.Application;
import android.content.Context;

import com.google.ads.consent.DebugGeography;

public abstract class AbstractApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public abstract int g();

    public abstract String[] e();

    public abstract boolean d();

    public abstract DebugGeography b();
}
