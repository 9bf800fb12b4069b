// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): BillingResult.
package com.android.billingclient.api;

public final class BillingResult {
    private int mResponseCode;
    private String mDebugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    public static final class Builder {
        private final BillingResult mResult = new BillingResult();

        public Builder setResponseCode(int code) {
            mResult.mResponseCode = code;
            return this;
        }

        public Builder setDebugMessage(String msg) {
            mResult.mDebugMessage = msg;
            return this;
        }

        /**
         * Returns one shared instance later setters change; the library builds a new one.
         */
        public BillingResult build() {
            return mResult;
        }
    }
}
