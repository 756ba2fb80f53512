/*
 * Checks that initAds with true as its second argument puts up an AdMob AdView instead of a MAX
 * banner. Unity should hear nativeOnVisibleBanner "1" exactly once, and the AdMob request
 * configuration should cap ad content rating at G. The find helper, also used by AdsBannerTest,
 * searches the view tree depth first.
 */
package com.games.helper.ads;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.games.helper.UnityHost;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsChildBannerTest {
    @Test
    public void childDirectedUsesAdMobBannerCappedAtG() throws Exception {
        View content = UnityHost.start().findViewById(android.R.id.content);
        AdsHelper.initAds(0, true, 1, 1, 1);
        AdsHelper.requestBanner();
        AdsHelper.showBanner();
        // Up to 100 passes, each running 50 ms of looper time and sleeping 10 ms of real time so
        // AdMob's own thread can finish. The loop stops as soon as the message arrives.
        for (int i = 0; i < 100 && UnityHost.messages("AdsManager", "nativeOnVisibleBanner").isEmpty(); i++) {
            UnityHost.run(50);
            Thread.sleep(10);
        }
        assertEquals(List.of("1"), UnityHost.messages("AdsManager", "nativeOnVisibleBanner"));
        assertEquals(View.VISIBLE, find(content, AdView.class).getVisibility());
        // Only one banner network is in use, so no MAX banner view is present.
        assertNull(find(content, MaxAdView.class));
        assertTrue(AdsHelper.isShowingBanner());
        assertEquals("G", MobileAds.getRequestConfiguration().getMaxAdContentRating());
    }

    static <T> T find(View v, Class<T> type) {
        // Searches in pre-order, checking the view itself before its children, and returns the
        // first match. It returns null when no view in the tree has the type.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}
