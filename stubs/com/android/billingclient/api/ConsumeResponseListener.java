// Stand-in for Google Play Billing Library's com.android.billingclient.api.ConsumeResponseListener
// (com.android.billingclient:billing 7.x), which can't be had here.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
