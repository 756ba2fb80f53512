// Stand-in for AppLovin MAX's MaxInterstitialAd (ad service; plain stand-in).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    /** Test switch: every load fails (no fill). */
    public static boolean failLoads = false;

    public MaxInterstitialAd(String adUnitId) {
        super(new LoadedAd(MaxAdFormat.INTERSTITIAL, adUnitId, 0.004));
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    @Override
    boolean loadFails() {
        return failLoads;
    }
}
