/*
 * Runs one MAX interstitial from load to close and checks everything the helper sends out: the
 * nativeOnShowFull messages to Unity, the Firebase Analytics request, impression and completion
 * events, and the AppsFlyer revenue record. Each event is matched as a substring of the logged
 * text, so extra fields logged elsewhere do not break the checks.
 */
package com.games.helper.ads;

import static org.junit.Assert.*;

import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsInterstitialTest {
    @Test
    public void maxInterstitialShowsClosesAndReportsEventsAndRevenue() {
        UnityHost.start();
        AdsHelper.initAds(0, false, 2, 1, 1);
        AdsHelper.requestAdsFull(0);
        UnityHost.run(500);
        assertTrue(AdsHelper.showFullWithType(0, "level_end"));
        // Two seconds of looper time let the ad show, close and report before the checks below.
        UnityHost.run(2000);

        assertEquals(List.of("2-4", "7-4"), UnityHost.messages("AdsManager", "nativeOnShowFull"));
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(events, events.contains("ad_request {ad_format=INTER"));
        // The location field carries the placement name that was passed to showFullWithType.
        assertTrue(events, events.contains("ad_impression {ad_format=INTER, ad_network=AppLovin, ad_platform=MAX, currency=USD, is_show=1, location=level_end"));
        assertTrue(events, events.contains("ad_complete {") && events.contains("end_type=done, location=level_end"));
        String revenue = ShadowLog.getLogsForTag("AppsFlyer").toString();
        // The revenue record names the MAX unit that served the ad, and ad_type matches the
        // ad_format of the analytics events.
        assertTrue(revenue, revenue.contains("ad_revenue AppLovin APPLOVIN_MAX 0.004 USD {ad_type=INTER, ad_unit=YOUR_MAX_INTER_UNIT_ID_2}"));
    }
}
