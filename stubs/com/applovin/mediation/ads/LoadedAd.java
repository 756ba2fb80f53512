// Part of the stand-ins for AppLovin MAX's ads (ad service; plain stand-in): the ad a unit
// served, with its format, network and revenue.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

class LoadedAd implements MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;
    private final double revenue;

    LoadedAd(MaxAdFormat format, String adUnitId, double revenue) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.revenue = revenue;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    /**
     * The network name and revenue are fixed here; MAX reports the network that served the ad and
     * what it paid.
     */
    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }
}
