// Stand-in for Google Play Billing Library's com.android.billingclient.api.ProductDetails
// (com.android.billingclient:billing 7.x), which can't be had here. The stand-in makes one
// for each product id the app asks about, with a title and a formatted price.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {

    private final String productId;
    private final String title;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String title, String formattedPrice, String offerToken) {
        this.productId = productId;
        this.title = title;
        this.oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice);
        this.subscriptionOfferDetails = List.of(new SubscriptionOfferDetails(offerToken));
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /**
     * The offers the purchase flow can be launched with. The stand-in gives every product one
     * offer (the app takes the first one's token for its in-app products).
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
