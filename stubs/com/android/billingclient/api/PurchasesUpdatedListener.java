// Stand-in for Google Play Billing Library's com.android.billingclient.api.PurchasesUpdatedListener
// (com.android.billingclient:billing 7.x), which can't be had here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
