/*
 * Wraps Google Play Billing for one-time in-app products and reports results to the Unity "MyApp"
 * object. Every client call goes through executeServiceRequest, which connects lazily and runs the
 * work only after a successful setup. Product info flows from requestInfoInapp through
 * querySkuDetailInapp and convertDetailIAP into JSON cached in mIAPInfo. A purchase runs
 * initiatePurchaseFlow, then purchaseFlow, onPurchasesUpdated, handlePurchase and consumeAsync,
 * ending in javaOnResultProducts. queryPurchase sends already owned purchases through the same
 * consume path.
 */
package com.games.helper.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.unity3d.player.UnityPlayer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class BillingHelper implements PurchasesUpdatedListener {
    /**
     * Captured once, when the class loads, from whatever activity Unity holds at that moment. Both
     * the client and the purchase UI use it.
     */
    private static Activity mActivity = UnityPlayer.currentActivity;
    public static BillingHelper mInstance = null;
    private BillingClient mBillingClient = null;
    private boolean mIsServiceConnected = false;
    /**
     * Cached product details. While this list is non-empty, requestInfoInapp answers without
     * querying the store.
     */
    private List<ProductDetails> mListSkuDetailInapp = new ArrayList<>(0);
    /**
     * Holds the product id of the last purchase launched, which getPkRq exposes. It is reused in
     * place rather than replaced.
     */
    private StringBuilder mPkRq = new StringBuilder("");
    private String mIAPInfo = "";

    /**
     * Lazily creates the shared instance without any locking. The constructor builds the billing
     * client but doesn't connect it.
     */
    public static BillingHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BillingHelper();
        }
        return mInstance;
    }
    public void registObserver() {

        getInstance();
    }
    private void javaOnGetInfoInapp(final int status, final String data) {
        StringBuilder res = new StringBuilder("");
        // The payload is "status;data": for example "1;[...json...]" on success, or "-1;" when the
        // query fails.
        res.append(status).append(";").append(data);
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnGetInfoInapp", res.toString());
    }

    private void javaOnGetInfoSubscription(final int status, final String data) {
    }

    public void javaOnResultProducts(final int status, final String iap, final String tran) {
        StringBuilder res = new StringBuilder("");
        // The payload is "status=;=sku=;=token=;=0". Success sends 1 with the product and token, a
        // failed query or launch sends -1, and a failed purchase update sends -3; failures use
        // empty sku and token.
        res.append(status).append("=;=").append(iap).append("=;=").append(tran).append("=;=").append(0);
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnResultProduct", res.toString());
    }

    public BillingHelper() {
        mListSkuDetailInapp.clear();
        // Registering this object as the listener routes purchase results to onPurchasesUpdated.
        // Pending purchases are enabled for one-time products only.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        ).build();
    }
    public void destroy() {
        mListSkuDetailInapp.clear();
        // The client is ended and released only when it is ready; otherwise the field keeps it.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
    public void requestInfoInapp(String allProduct) {
        if (mListSkuDetailInapp.size() > 0) {
            sendSkuDetailInappSuccess();
        } else querySkuDetailInapp(allProduct);
    }

    private void executeServiceRequest(Runnable runnable) {
        // The flag is set only by a successful setup and cleared on disconnect. If setup fails,
        // the runnable is dropped and Unity gets no reply.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service is not connected, connect first and run on success.
            startServiceConnection(runnable);
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // executeOnSuccess runs only on an OK setup. Any other code leaves the flag false,
                // so the next request tries to connect again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    private boolean isSupportSubscription() {
        BillingResult responseBilling = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseBilling == null) return false;
        return responseBilling.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    private List<String> getListSku(String skuType) {
        List<String> lsSku = new ArrayList<>(0);
        // Product ids are separated by "-", and empty segments are skipped. For example,
        // "gem1--gem2-" yields [gem1, gem2], so an id containing a dash would be split.
        String[] ls = skuType.split("-");
        for (String sk : ls) {
            if (sk.length() != 0) lsSku.add(sk);
        }

        return lsSku;
    }

    private void querySkuDetailInapp(final String allProduct) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<String> lsSku = getListSku(allProduct);
                List<QueryProductDetailsParams.Product> lstProduct = new ArrayList<>();
                for (int n = 0; n < lsSku.size(); n++) {
                    lstProduct.add(QueryProductDetailsParams.Product.newBuilder().setProductId(lsSku.get(n)).setProductType(BillingClient.ProductType.INAPP).build());
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.copyOf(lstProduct)).build();

                ProductDetailsResponseListener onProductDetailsResponse = new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // An error or an empty reply sends -1 and leaves the previous cache
                        // untouched. Only a successful reply replaces both the cache and the JSON.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && productDetailsList.size() > 0) {
                            mListSkuDetailInapp.clear();
                            mListSkuDetailInapp.addAll(productDetailsList);
                            mIAPInfo = convertDetailIAP(productDetailsList);
                            sendSkuDetailInappSuccess();
                        } else {
                            javaOnGetInfoInapp(-1, "");
                        }
                    }
                };
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, onProductDetailsResponse);
                // ImmutableList.copyOf already copied the products, so clearing this list doesn't
                // alter the query.
                lstProduct.clear();
            }
        });
    }

    private void sendSkuDetailInappSuccess() {
        // Cached JSON longer than 5 characters is reused. A short value, such as "[]" from an
        // empty list or the initial "", is rebuilt from the cached details.
        if (mIAPInfo != null && mIAPInfo.length() > 5) {
            javaOnGetInfoInapp(1, mIAPInfo);
            return;
        }
        mIAPInfo = convertDetailIAP(mListSkuDetailInapp);
        javaOnGetInfoInapp(1, mIAPInfo);
    }

    public String convertList2Json(List<Map<String, Object>> listProduct) {
        return new JSONArray(listProduct).toString();
    }

    private String convertDetailIAP(List<ProductDetails> productDetailsList) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < productDetailsList.size(); i++) {
            ProductDetails param = productDetailsList.get(i);
            // Micros are divided by one million, so 1990000 becomes 1.99. Locale.US formatting
            // then gives "1.99", with comma grouping such as "1,234.5".
            double price = 1.0 * (param.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) / 1000000;
            String code = param.getOneTimePurchaseOfferDetails().getPriceCurrencyCode().toUpperCase();
            String priceReal = format.format(price);
            Map<String, Object> inAppPayload = new HashMap<>();
            inAppPayload.put("sku", param.getProductId());
            // "price" is the store's formatted display string, while "orprice" is the plain
            // US-formatted amount and "ctcode" the upper-cased currency code.
            inAppPayload.put("price", param.getOneTimePurchaseOfferDetails().getFormattedPrice());
            inAppPayload.put("orprice", priceReal);
            inAppPayload.put("ctcode", code);
            data.add(inAppPayload);
        }
        String jsonData = convertList2Json(data);
        data.clear();
        return jsonData;
    }

    public void purchaseProducts(final String pkgId) {
        initiatePurchaseFlow(pkgId);
    }

    private void handlePurchase(final Purchase purchase) {
        // Only completed purchases are consumed. Pending ones are ignored here and produce no
        // message to Unity.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Only the first product of a purchase is reported, and consuming makes the product
            // purchasable again.
            consumeAsync(purchase.getProducts().get(0), purchase.getPurchaseToken());
        }
    }

    private void consumeAsync(final String sku, final String token) {
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Only a successful consume is reported. A failed consume sends nothing to Unity.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    javaOnResultProducts(1, sku, token);
                }
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();
                mBillingClient.consumeAsync(consumeParams, listener);
            }
        });

    }

    private void initiatePurchaseFlow(final String skuId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId(skuId).setProductType(BillingClient.ProductType.INAPP).build())).build();
                ProductDetailsResponseListener onProductDetailsResponse = new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && productDetailsList.size() > 0) {
                            for (int i = 0; i < productDetailsList.size(); i++) {
                                ProductDetails skuDetails = productDetailsList.get(i);
                                // Ids match case-insensitively. If nothing matches, the listener
                                // returns without launching and without reporting to Unity.
                                if (skuDetails.getProductId().equalsIgnoreCase(skuId)) {
                                    // The id is recorded before launch, so getPkRq returns it even
                                    // when the launch then fails.
                                    mPkRq.delete(0, mPkRq.length());
                                    mPkRq.append(skuId);
                                    purchaseFlow(skuDetails);//purchase
                                    return;
                                }

                            }
                        } else {
                            javaOnResultProducts(-1, "", "");
                        }
                    }
                };
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, onProductDetailsResponse);
            }
        });
    }

    private void purchaseFlow(ProductDetails skuDetails) { //purchase
        ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build());
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        // Launch the billing flow
        BillingResult responseCode = mBillingClient.launchBillingFlow(mActivity, params);
        // A launch that isn't OK is reported as -1 right away. An OK launch reports later through
        // onPurchasesUpdated.
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            javaOnResultProducts(-1, "", "");
        }
        // Otherwise the result arrives in onPurchasesUpdated()
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK result, such as the user cancelling or a store error, or a null list, is
        // reported as -3.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            javaOnResultProducts(-3, "", "");
        }
    }

    public void queryPurchase() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // A non-OK reply sends nothing. Each owned completed purchase is consumed
                        // and reported as a fresh success with code 1.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : list) {
                                handlePurchase(purchase);
                            }
                        }
                    }
                });
            }
        });
    }

    public String getPkRq() {
        return mPkRq.toString();
    }
}
