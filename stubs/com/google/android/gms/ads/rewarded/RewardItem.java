// Stand-in for AdMob's RewardItem (ad service; plain stand-in).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
