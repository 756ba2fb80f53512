// Stand-in for Google Play Billing's BillingResult (billing service; plain stand-in).
package com.android.billingclient.api;

/**
 * Holds only the response code here; Play Billing's result also carries a debug message.
 */
public class BillingResult {
    private final int code;

    BillingResult(int code) {
        this.code = code;
    }

    public int getResponseCode() {
        return code;
    }
}
