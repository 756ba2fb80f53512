package com.games.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.games.helper.ads.AdsHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Unity's part for ads: start them, request and show each kind once, print what "AdsManager" receives. */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {
    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsHelper.requestOpenAd();
        AdsHelper.initAds(0, false, 1, 1, 1);
        AdsHelper.requestBanner();
        AdsHelper.showBanner();
        AdsHelper.requestAdsFull(0);
        AdsHelper.requestAdsGift(0);
        idle(500);
        AdsHelper.showFullWithType(0, "level_end");
        idle(2000);
        AdsHelper.showGiftWithType(0, "shop");
        idle(2000);
        // AdMob starts on its own thread; the game asks for the app-open ad until it is seen.
        for (int i = 0; i < 100 && !ShadowLog.getLogsForTag("Unity").toString().contains("nativeOnVisibleOpenAd"); i++) {
            AdsHelper.showOpenAd();
            idle(50);
            Thread.sleep(10);
        }
        idle(2000);
        System.out.println("banner showing: " + AdsHelper.isShowingBanner());
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) System.out.println(i.msg);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
