/*
 * Checks that ad requests made right after initAds are held back rather than started at once. No
 * Firebase Analytics event exists before the looper runs, and after 500 ms both the interstitial
 * and the rewarded MAX requests have been logged as loads.
 */
package com.games.helper.ads;

import static org.junit.Assert.*;

import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsStartTest {
    @Test
    public void requestsMadeBeforeConsentIsKnownRunOnceItIsGiven() {
        UnityHost.start();
        AdsHelper.initAds(0, false, 1, 1, 1);
        AdsHelper.requestAdsFull(0);
        AdsHelper.requestAdsGift(0);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        UnityHost.run(500);
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(events, events.contains("ad_request {ad_format=INTER, ad_network=AppLovin, ad_platform=MAX, is_load=1"));
        assertTrue(events, events.contains("ad_request {ad_format=REWARDED, ad_network=AppLovin, ad_platform=MAX, is_load=1"));
    }
}
