// Stand-in for AdMob's AdError (ad service; plain stand-in).
package com.google.android.gms.ads;

public class AdError {
}
