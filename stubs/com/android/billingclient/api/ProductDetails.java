// Stand-in for Google Play Billing's ProductDetails (billing service; plain stand-in): one product
// of the store's list (store.json).
package com.android.billingclient.api;

public class ProductDetails {
    private final String id;
    final String type;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String id, String type, long micros, String currency, String formatted) {
        this.id = id;
        this.type = type;
        this.offer = new OneTimePurchaseOfferDetails(micros, currency, formatted);
    }

    public String getProductId() {
        return id;
    }

    /**
     * Never null here, even for a subscription; the library gives null for products that are not
     * one-time products.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final long micros;
        private final String currency;
        private final String formatted;

        OneTimePurchaseOfferDetails(long micros, String currency, String formatted) {
            this.micros = micros;
            this.currency = currency;
            this.formatted = formatted;
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }

        public String getFormattedPrice() {
            return formatted;
        }
    }
}
