// Part of the stand-ins for AdMob's full-screen ads (ad service; plain stand-in): a show is seen
// on the main looper, earns its reward if it has one, then is dismissed a second later. Each ad
// takes one show; showing it again fails.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class FullScreenShow {
    /** Test switch: shows fail, as when the app is not in the foreground. */
    public static boolean failShows = false;

    private FullScreenShow() {
    }

    public static void show(FullScreenContentCallback callback, Runnable reward, boolean spent) {
        if (callback == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        if (spent || failShows) {
            main.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError()));
            return;
        }
        main.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        });
        if (reward != null) main.postDelayed(reward, 900);
        main.postDelayed(callback::onAdDismissedFullScreenContent, 1000);
    }
}
