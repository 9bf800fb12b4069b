// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): ConsumeParams.
package com.android.billingclient.api;

public final class ConsumeParams {
    private String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static final class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike Play Billing, whose build throws when no purchase token was set, this stub's
         * build accepts it.
         */
        public ConsumeParams build() {
            return mParams;
        }
    }
}
