/*
 * Checks the MAX banner path. showBanner returns false before the looper has run, yet once it has,
 * the banner sits visible at the bottom of the content view with the banner_height dimension. The
 * test then checks that hideBanner and showBanner switch both the view's visibility and
 * isShowingBanner, and checks the banner height reported to the game.
 */
package com.games.helper.ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.games.helper.UnityHost;
import com.unity3d.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsBannerTest {
    @Test
    public void maxBannerShowsAtTheBottomHidesAndGivesItsHeight() {
        Activity activity = UnityHost.start();
        AdsHelper.initAds(10, false, 1, 1, 1);
        AdsHelper.requestBanner();
        assertFalse(AdsHelper.showBanner());
        UnityHost.run(500);

        // find, from AdsChildBannerTest, searches the whole content view tree for the first
        // MaxAdView.
        MaxAdView banner = AdsChildBannerTest.find(activity.findViewById(android.R.id.content), MaxAdView.class);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(AdsHelper.isShowingBanner());
        assertEquals(11, lp.bottomMargin);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.banner_height), lp.height);

        AdsHelper.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(AdsHelper.isShowingBanner());
        // Once the banner exists, showBanner returns true and shows it at once.
        assertTrue(AdsHelper.showBanner());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // AdSize.BANNER is 50 dp (50 px at mdpi); the code adds 1 px, then a quarter.
        assertEquals(63, AdsHelper.getHeightBanner());
    }
}
