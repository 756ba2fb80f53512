/*
 * Makes every MAX interstitial and rewarded load fail, so both formats come from AdMob. It then
 * checks that an AdMob ad that fails to show is replaced by a new one that later shows. The
 * messages sent to Unity are compared as exact sequences.
 */
package com.games.helper.ads;

import static org.junit.Assert.*;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.games.helper.UnityHost;
import com.google.android.gms.ads.FullScreenShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsFailedShowTest {
    @Test
    public void adMobAdThatFailsToShowIsReplaced() throws Exception {
        MaxInterstitialAd.failLoads = true;
        MaxRewardedAd.failLoads = true;
        UnityHost.start();
        AdsHelper.initAds(0, false, 1, 1, 1);
        AdsHelper.requestAdsFull(0);
        AdsHelper.requestAdsGift(0);
        // Each failed MAX load asks AdMob (started on its own thread) to load.
        for (int i = 0; i < 130; i++) {
            UnityHost.run(50);
            Thread.sleep(5);
        }
        FullScreenShow.failShows = true;
        // Both show calls return true even though the show itself fails. The first entry of each
        // expected list comes from this failed show.
        assertTrue(AdsHelper.showFullWithType(0, "menu"));
        assertTrue(AdsHelper.showGiftWithType(0, "shop"));
        UnityHost.run(500);
        // Shows succeed again, and the replacement loaded during run(500) is the one shown below;
        // it produces the remaining entries of each list.
        FullScreenShow.failShows = false;
        assertTrue(AdsHelper.showFullWithType(0, "menu"));
        assertTrue(AdsHelper.showGiftWithType(0, "shop"));
        UnityHost.run(2000);
        assertEquals(List.of("7-0", "2-0", "7-0"), UnityHost.messages("AdsManager", "nativeOnShowFull"));
        assertEquals(List.of("4-0", "2-0", "5-0"), UnityHost.messages("AdsManager", "nativeOnShowGift"));
    }
}
