// Stand-in for AppLovin's AppLovinSdkConfiguration (ad service; plain stand-in).
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
