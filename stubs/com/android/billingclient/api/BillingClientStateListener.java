// Stand-in for Google Play Billing Library's com.android.billingclient.api.BillingClientStateListener
// (com.android.billingclient:billing 7.x), which can't be had here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
