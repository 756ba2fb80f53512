// Stand-in for AdMob's LoadAdError (ad service; plain stand-in).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
