// Stand-in for Google Play Billing Library's com.android.billingclient.api.PurchaseHistoryRecord
// (com.android.billingclient:billing 7.x), which can't be had here. The stand-in keeps no
// purchase history, so it never makes one.
package com.android.billingclient.api;

import java.util.List;

public final class PurchaseHistoryRecord {

    private final List<String> products;

    private PurchaseHistoryRecord(List<String> products) {
        this.products = products;
    }

    public List<String> getProducts() {
        return products;
    }
}
