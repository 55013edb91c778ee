// Stand-in for Google Play Billing Library's com.android.billingclient.api.BillingResult
// (com.android.billingclient:billing 7.x), which can't be had here. It carries a response code
// (0 = OK) and a debug message.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
