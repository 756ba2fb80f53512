// Stand-in for AppLovin MAX's MaxAdView (ad service; plain stand-in): a banner view; its ad loads
// later on the main looper and pays its revenue, and again every 30 s while auto refresh is on.
// The SDK's context here is the game's activity.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.unity3d.player.UnityPlayer;

public class MaxAdView extends View {
    private static final long REFRESH_MS = 30000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LoadedAd ad;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /**
     * Auto refresh starts off here until startAutoRefresh; MAX banners refresh on their own by
     * default.
     */
    private boolean autoRefresh;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
            main.postDelayed(this, REFRESH_MS);
        }
    };

    public MaxAdView(String adUnitId) {
        super(UnityPlayer.currentActivity);
        ad = new LoadedAd(MaxAdFormat.BANNER, adUnitId, 0.0005);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Every load succeeds here; onAdLoadFailed is never called.
     */
    public void loadAd() {
        main.postDelayed(() -> {
            if (listener != null) listener.onAdLoaded(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        }, 100);
    }

    public void startAutoRefresh() {
        if (autoRefresh) return;
        autoRefresh = true;
        main.postDelayed(refresh, REFRESH_MS);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        main.removeCallbacks(refresh);
    }
}
