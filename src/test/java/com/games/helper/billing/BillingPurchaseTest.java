/*
 * Checks a purchase started by purchaseProducts. Unity gets one nativeOnResultProduct carrying the
 * sku and token, getPkRq holds the requested sku, and a later queryPurchase reports nothing more.
 */
package com.games.helper.billing;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingPurchaseTest {
    @Test
    public void paidPurchaseIsConsumedAndReported() {
        UnityHost.start();
        String token = BillingClient.buy("coin_big");
        BillingHelper.getInstance().purchaseProducts("coin_big");
        UnityHost.run(1000);
        assertEquals(List.of("1=;=coin_big=;=" + token + "=;=0"), UnityHost.messages("MyApp", "nativeOnResultProduct"));
        assertEquals("coin_big", BillingHelper.getInstance().getPkRq());
        BillingHelper.getInstance().queryPurchase();
        UnityHost.run(1000);
        // A size still of 1 shows that the purchase was not reported a second time.
        assertEquals(1, UnityHost.messages("MyApp", "nativeOnResultProduct").size());
    }
}
