/*
 * Checks the nativeOnGetInfoInapp answer. A request naming only unknown products gets "-1;". A
 * request that includes known products gets "1;" followed by a JSON array of their details, in the
 * order the ids were asked.
 */
package com.games.helper.billing;

import static org.junit.Assert.assertEquals;

import com.games.helper.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BillingInfoTest {
    @Test
    public void unknownProductsFailThenKnownOnesGiveTheirDetails() throws Exception {
        UnityHost.start();
        // Even with a German default locale, the expected orprice texts use a dot for decimals and
        // a comma for grouping, so they must not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        BillingHelper.getInstance().requestInfoInapp("nope-none");
        UnityHost.run(1000);
        // The trailing '-' leaves an empty id at the end; the answer still lists only the two real
        // products.
        BillingHelper.getInstance().requestInfoInapp("coin_small-gem_chest-");
        UnityHost.run(1000);
        var texts = UnityHost.messages("MyApp", "nativeOnGetInfoInapp");
        assertEquals(2, texts.size());
        assertEquals("-1;", texts.get(0));
        assertEquals("1;", texts.get(1).substring(0, 2));
        JSONArray list = new JSONArray(texts.get(1).substring(2));
        assertEquals(2, list.length());
        JSONObject small = list.getJSONObject(0), chest = list.getJSONObject(1);
        assertEquals("coin_small", small.getString("sku"));
        assertEquals("$0.99", small.getString("price"));
        assertEquals("0.99", small.getString("orprice"));
        assertEquals("USD", small.getString("ctcode"));
        assertEquals("gem_chest", chest.getString("sku"));
        assertEquals("1,234.5", chest.getString("orprice"));
        assertEquals("EUR", chest.getString("ctcode"));
    }
}
