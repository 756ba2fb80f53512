// Stand-in for AppLovin MAX's MaxAdRevenueListener (ad service; plain stand-in).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
