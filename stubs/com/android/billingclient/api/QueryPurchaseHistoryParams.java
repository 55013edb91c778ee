// Stand-in for Google Play Billing Library's com.android.billingclient.api.QueryPurchaseHistoryParams
// (com.android.billingclient:billing 7.x), which can't be had here.
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {

    final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
