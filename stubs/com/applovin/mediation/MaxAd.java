// Stand-in for AppLovin MAX's MaxAd (ad service; plain stand-in): the ad a callback is about.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getNetworkName();

    double getRevenue();

    String getAdUnitId();
}
