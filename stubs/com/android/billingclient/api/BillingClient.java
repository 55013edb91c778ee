// Stand-in for Google Play Billing Library's com.android.billingclient.api.BillingClient
// (com.android.billingclient:billing 7.x), which can't be had here. Everything answers at once,
// on the caller's thread:
//  - startConnection connects: onBillingSetupFinished with OK;
//  - queryProductDetailsAsync answers OK with one ProductDetails for each product id asked about
//    (title = the product id, formatted price "¥100", one offer whose token names the product);
//  - queryPurchaseHistoryAsync answers OK with an empty list: the stand-in keeps no history;
//  - launchBillingFlow returns OK (the flow "opened") and then answers the purchase through the
//    PurchasesUpdatedListener: not paid (USER_CANCELED, no purchases), unless test code has set
//    testPurchasesPaid;
//  - consumeAsync answers OK with the token it was given.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {

    /**
     * The stand-in's test seam; not part of the library. While false (always, unless test code
     * sets it) every purchase flow ends not paid. When true, a purchase flow ends paid: OK with
     * one Purchase for each product in the flow. Package-private: only the test code's
     * BillingTestSupport, in this package under src/test, sets it.
     */
    static volatile boolean testPurchasesPaid = false;

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final AtomicInteger purchaseCount = new AtomicInteger();

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(OK, ""));
    }

    public void endConnection() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productId, "\u00a5100",
                    "stand-in-offer-" + product.productId));
        }
        listener.onProductDetailsResponse(new BillingResult(OK, ""), details);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params,
            PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(new BillingResult(OK, ""), new ArrayList<>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchasesUpdatedListener != null) {
            if (testPurchasesPaid) {
                List<Purchase> purchases = new ArrayList<>();
                for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
                    int n = purchaseCount.incrementAndGet();
                    purchases.add(new Purchase(List.of(item.productDetails.getProductId()),
                            "GPA.STAND-IN-" + n, "stand-in-token-" + n));
                }
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(OK, ""), purchases);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(USER_CANCELED, "stand-in billing: purchase not paid"), null);
            }
        }
        return new BillingResult(OK, "");
    }

    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener listener) {
        listener.onConsumeResponse(new BillingResult(OK, ""), consumeParams.purchaseToken);
    }
}
