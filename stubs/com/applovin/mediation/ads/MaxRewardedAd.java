// Stand-in for AppLovin MAX's MaxRewardedAd (ad service; plain stand-in): one ad per unit id; a
// shown ad rewards the user shortly before it is hidden.
package com.applovin.mediation.ads;

import android.os.Handler;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    /** Test switch: the user closes a shown ad before earning its reward. */
    public static boolean closeBeforeReward = false;
    /** Test switch: every load fails (no fill). */
    public static boolean failLoads = false;

    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(new LoadedAd(MaxAdFormat.REWARDED, adUnitId, 0.008));
    }

    public static MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd rewardedAd = INSTANCES.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    boolean loadFails() {
        return failLoads;
    }

    @Override
    void beforeHidden(Handler main) {
        // The reward comes 900 ms after the show, 100 ms before the hide at 1000 ms, without
        // waiting for the ad to be watched.
        if (closeBeforeReward) return;
        main.postDelayed(() -> ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() { }), 900);
    }
}
