// Stand-in for Google Play Billing Library's com.android.billingclient.api.PendingPurchasesParams
// (com.android.billingclient:billing 7.x), which can't be had here. The stand-in never
// leaves a purchase pending, so the setting changes nothing.
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
