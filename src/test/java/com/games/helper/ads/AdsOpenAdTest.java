/*
 * Checks that repeated showOpenAd calls made before the app-open ad has loaded end in exactly one
 * showing. Unity hears nativeOnVisibleOpenAd "1" when the ad appears and "0" when it closes, and
 * nothing else.
 */
package com.games.helper.ads;

import static org.junit.Assert.*;

import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsOpenAdTest {
    @Test
    public void openAdShowsOnceLoadedThenCloses() throws Exception {
        UnityHost.start();
        AdsHelper.requestOpenAd();
        AdsHelper.initAds(0, false, 1, 1, 1);
        // AdMob starts on its own thread after MAX; a show before the open ad has loaded only asks for it.
        for (int i = 0; i < 100 && UnityHost.messages("AdsManager", "nativeOnVisibleOpenAd").isEmpty(); i++) {
            AdsHelper.showOpenAd();
            UnityHost.run(50);
            Thread.sleep(10);
        }
        // Runs 1.5 s more so the ad closes and sends its "0".
        UnityHost.run(1500);
        assertEquals(List.of("1", "0"), UnityHost.messages("AdsManager", "nativeOnVisibleOpenAd"));
    }
}
