// Stand-in for AppLovin MAX's MaxReward (ad service; plain stand-in).
package com.applovin.mediation;

/**
 * Has no label or amount here, unlike MAX's MaxReward.
 */
public interface MaxReward {
}
