// Stand-in for AdMob's InitializationStatus (ad service; plain stand-in).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
