// Stand-in for Google Play Billing Library's com.android.billingclient.api.Purchase
// (com.android.billingclient:billing 7.x), which can't be had here. The stand-in makes one
// only when a test has set purchases to be paid (see BillingClient.testPurchasesPaid).
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    private final List<String> products;
    private final String orderId;
    private final String purchaseToken;

    Purchase(List<String> products, String orderId, String purchaseToken) {
        this.products = List.copyOf(products);
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
