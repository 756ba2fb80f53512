// Stand-in for AppLovin MAX's MaxError (ad service; plain stand-in).
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
