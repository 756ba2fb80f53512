// Stand-in for AppsFlyer's AppsFlyerLib (attribution service; plain stand-in): ad revenue reports
// are logged under the tag "AppsFlyer".
package com.appsflyer;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    public static AppsFlyerLib getInstance() {
        if (instance == null) instance = new AppsFlyerLib();
        return instance;
    }

    /**
     * Only writes a log line here; nothing is sent to AppsFlyer.
     */
    public void logAdRevenue(AFAdRevenueData data, Map<String, Object> additionalParameters) {
        Log.i("AppsFlyer", "ad_revenue " + data.monetizationNetwork + " " + data.mediationNetwork + " "
                + data.revenue + " " + data.currencyIso4217Code + " " + new TreeMap<>(additionalParameters));
    }
}
