// Stand-in for the maker's ad library helper (com.fenvaro.promotion): no ads are loaded or shown.
// Reached as AdsHelper.getInstance(app) or, Kotlin-companion style, AdsHelper.Companion.getInstance(app).
package com.fenvaro.promotion.ads.helper;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

public class AdsHelper {
    private static final AdsHelper INSTANCE = new AdsHelper();
    public static final Factory Companion = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public AdsHelper getInstance(Application application) {
            return INSTANCE;
        }
    }

    private AdsHelper() {
    }

    public static AdsHelper getInstance(Application application) {
        return INSTANCE;
    }

    /** No banner is ever placed, so there is nothing to destroy. */
    public void destroyBanner(ViewGroup container) {
    }

    /** Returns whether an interstitial was shown: never. */
    public boolean showInterstitialAd(Activity activity, String placement, boolean force) {
        return false;
    }
}
