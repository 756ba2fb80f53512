/*
 * Without a prior BillingClient.buy, purchaseProducts ends in one nativeOnResultProduct of
 * "-3=;==;==;=0", with empty sku and token fields. getPkRq still holds the requested sku.
 */
package com.games.helper.billing;

import static org.junit.Assert.assertEquals;

import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingUnpaidTest {
    @Test
    public void unpaidFlowIsReportedCancelled() {
        UnityHost.start();
        BillingHelper.getInstance().purchaseProducts("coin_small");
        UnityHost.run(1000);
        assertEquals(List.of("-3=;==;==;=0"), UnityHost.messages("MyApp", "nativeOnResultProduct"));
        assertEquals("coin_small", BillingHelper.getInstance().getPkRq());
    }
}
