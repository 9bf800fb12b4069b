package com.cyrelia.google.database.bean;

import com.android.billingclient.api.Purchase;

/**
 * One Play purchase waiting for delivery: the server order uuid, the product's price and currency,
 * and the purchase itself.
 */
public class PurchaseBean {
    private final String uuid;
    private final String price;
    private final String currency;
    private final Purchase purchase;

    public PurchaseBean(String uuid, String price, String currency, Purchase purchase) {
        this.uuid = uuid;
        this.price = price;
        this.currency = currency;
        this.purchase = purchase;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
