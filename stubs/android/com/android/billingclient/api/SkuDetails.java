// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): SkuDetails (a product on sale).
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mCurrency;

    SkuDetails(String sku, String price, String currency) {
        mSku = sku;
        mPrice = price;
        mCurrency = currency;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mCurrency;
    }
}
