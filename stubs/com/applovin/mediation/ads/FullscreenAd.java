// Part of the stand-ins for AppLovin MAX's full-screen ads (ad service; plain stand-in): loads
// later on the main looper; a shown ad is displayed and pays its revenue, then is hidden a second
// later and must be loaded again.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class FullscreenAd {
    final LoadedAd ad;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(LoadedAd ad) {
        this.ad = ad;
    }

    abstract boolean loadFails();

    void beforeHidden(Handler main) {
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener == null) return;
            if (loadFails()) {
                listener.onAdLoadFailed(ad.getAdUnitId(), () -> 204);
                return;
            }
            ready = true;
            listener.onAdLoaded(ad);
        }, 100);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The activity is not used here, and every callback follows on fixed delays rather than on
     * what the user does.
     */
    public void showAd(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(ad, () -> -23));
            return;
        }
        ready = false;
        main.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        beforeHidden(main);
        main.postDelayed(() -> listener.onAdHidden(ad), 1000);
    }
}
