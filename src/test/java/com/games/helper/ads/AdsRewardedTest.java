/*
 * Runs a MAX rewarded ad through to its reward. After 500 ms of loading the show succeeds, and
 * Unity gets exactly "2-4" then "5-4"; in AdsRewardedQuitTest "4-4" appears where "5-4" is here.
 */
package com.games.helper.ads;

import static org.junit.Assert.*;

import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsRewardedTest {
    @Test
    public void rewardedAdEarnsItsReward() {
        UnityHost.start();
        AdsHelper.initAds(0, false, 1, 1, 1);
        AdsHelper.requestAdsGift(0);
        UnityHost.run(500);
        assertTrue(AdsHelper.showGiftWithType(0, "shop"));
        UnityHost.run(2000);
        assertEquals(List.of("2-4", "5-4"), UnityHost.messages("AdsManager", "nativeOnShowGift"));
    }
}
