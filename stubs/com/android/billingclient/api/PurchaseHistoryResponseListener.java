// Stand-in for Google Play Billing Library's com.android.billingclient.api.PurchaseHistoryResponseListener
// (com.android.billingclient:billing 7.x), which can't be had here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
