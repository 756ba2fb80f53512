/*
 * Checks that a purchase owned before the first query is consumed and reported to Unity exactly
 * once, as "1=;=sku=;=token=;=0", even though queryPurchase runs twice. It also checks that
 * destroy ends the billing connection, reading the private mBillingClient field by reflection to
 * see it.
 */
package com.games.helper.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingOwnedTest {
    @Test
    public void ownedPurchaseIsConsumedAndReportedOnceThenDestroyEnds() throws Exception {
        UnityHost.start();
        // The purchase is made directly on the billing client, so the helper can learn of it only
        // through queryPurchase.
        String token = BillingClient.buy("coin_small");
        BillingHelper helper = BillingHelper.getInstance();
        helper.queryPurchase();
        UnityHost.run(1000);
        helper.queryPurchase();
        UnityHost.run(1000);
        assertEquals(List.of("1=;=coin_small=;=" + token + "=;=0"), UnityHost.messages("MyApp", "nativeOnResultProduct"));
        Field f = BillingHelper.class.getDeclaredField("mBillingClient");
        f.setAccessible(true);
        BillingClient client = (BillingClient) f.get(helper);
        helper.destroy();
        assertFalse(client.isReady());
    }
}
