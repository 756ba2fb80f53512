// Stand-in for AppsFlyer's MediationNetwork (attribution service; plain stand-in).
package com.appsflyer;

public enum MediationNetwork {
    APPLOVIN_MAX
}
