// Stand-in for Google Play Billing's BillingClient (billing service; plain stand-in). The store's
// product list is data read from store.json next to this file. Flows answer unpaid (cancelled by the
// user) unless a test's call buy(id) has paid for that product: the flow for it then ends paid. What
// was bought stays owned until consumed. Callbacks come later on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final List<ProductDetails> store = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test switch: the user pays for productId in the store; returns the purchase token. */
    public static String buy(String productId) {
        if (find(productId, ProductType.INAPP) == null) throw new IllegalArgumentException(productId);
        Purchase p = new Purchase(productId, UUID.randomUUID().toString());
        synchronized (owned) {
            owned.add(p);
        }
        return p.getPurchaseToken();
    }

    private static synchronized ProductDetails find(String id, String type) {
        if (store.isEmpty()) {
            try (java.io.InputStream in = BillingClient.class.getResourceAsStream("store.json")) {
                JSONArray a = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    store.add(new ProductDetails(o.getString("id"), o.getString("type"), o.getLong("micros"),
                            o.getString("currency"), o.getString("price")));
                }
            } catch (Exception e) {
                throw new IllegalStateException("store.json", e);
            }
        }
        for (ProductDetails d : store) {
            if (d.getProductId().equals(id) && d.type.equals(type)) return d;
        }
        return null;
    }

    private BillingResult result(int ok) {
        return new BillingResult(ready ? ok : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * In this stub, build accepts a missing listener and ignores enablePendingPurchases,
         * whereas Play Billing's build throws without them.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener l) {
        main.post(() -> {
            ready = true;
            l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Here every feature is reported as supported once connected; Play Billing asks the store.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product p : params.products) {
                ProductDetails d = find(p.id, p.type);
                if (d != null) found.add(d);
            }
        }
        main.post(() -> l.onProductDetailsResponse(r, found));
    }

    /**
     * This stub shows no purchase screen, unlike Play Billing. The flow ends at once as
     * USER_CANCELED unless buy has paid for the first product of the params, and only that product
     * is checked.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = result(BillingResponseCode.OK);
        if (r.getResponseCode() != BillingResponseCode.OK) return r;
        String id = params.products.get(0).details.getProductId();
        List<Purchase> paid = new ArrayList<>();
        for (Purchase p : ownedNow()) {
            if (p.getProducts().contains(id)) paid.add(p);
        }
        if (paid.isEmpty()) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            main.post(() -> listener.onPurchasesUpdated(r, paid));
        }
        return r;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean removed = false;
        if (ready) {
            synchronized (owned) {
                removed = owned.removeIf(p -> p.getPurchaseToken().equals(params.token));
            }
        }
        BillingResult r = result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        main.post(() -> l.onConsumeResponse(r, params.token));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        // In this stub, subscription queries always get an empty list.
        List<Purchase> list = ready && params.type.equals(ProductType.INAPP) ? ownedNow() : Collections.emptyList();
        main.post(() -> l.onQueryPurchasesResponse(r, list));
    }

    private static List<Purchase> ownedNow() {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }
}
