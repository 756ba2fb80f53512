// Stand-in for AdMob's AdView (ad service; plain stand-in): a banner view whose ad loads later on
// the main looper and is reported to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener == null) return;
            // A missing size or unit id gives onAdFailedToLoad here; AdMob throws an
            // IllegalStateException instead.
            if (adSize == null || adUnitId == null || adUnitId.isEmpty()) listener.onAdFailedToLoad(new LoadAdError());
            else listener.onAdLoaded();
        }, 100);
    }
}
