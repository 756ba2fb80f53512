/*
 * Checks that when every MAX interstitial load fails, an AdMob interstitial loaded instead can
 * still be shown. Unity receives exactly "2-0" and then "7-0" for it.
 */
package com.games.helper.ads;

import static org.junit.Assert.*;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsInterstitialFallbackTest {
    @Test
    public void failedMaxLoadFallsBackToAdMob() throws Exception {
        MaxInterstitialAd.failLoads = true;
        UnityHost.start();
        AdsHelper.initAds(0, false, 1, 1, 1);
        AdsHelper.requestAdsFull(0);
        // MAX retries after 2 s, then 4 s; each failure asks AdMob (started on its own thread) to load.
        for (int i = 0; i < 130; i++) {
            UnityHost.run(50);
            Thread.sleep(5);
        }
        assertTrue(AdsHelper.showFullWithType(0, "menu"));
        UnityHost.run(2000);
        assertEquals(List.of("2-0", "7-0"), UnityHost.messages("AdsManager", "nativeOnShowFull"));
    }
}
