// Part of the stand-ins for AdMob's full-screen ads (ad service; plain stand-in): a show is seen
// on the main looper, earns its reward if it has one, then is dismissed a second later.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class FullScreenShow {
    private FullScreenShow() {
    }

    public static void show(FullScreenContentCallback callback, Runnable reward) {
        if (callback == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        });
        if (reward != null) main.postDelayed(reward, 900);
        main.postDelayed(callback::onAdDismissedFullScreenContent, 1000);
    }
}
