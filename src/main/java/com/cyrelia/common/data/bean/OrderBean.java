/*
 * Holds the platform's order for one purchase as three strings, each null until set. Setters
 * return this, so an order can be filled in one chained expression, and getters hand the values
 * back unchanged.
 */
package com.cyrelia.common.data.bean;

/**
 * The platform's order for one purchase: m-layer order id, product id and uuid.
 */
public class OrderBean {
    private String mOrderId;
    private String productId;
    private String uuid;

    public String getMOrderId() {
        return mOrderId;
    }

    public OrderBean setMOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public OrderBean setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public OrderBean setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }
}
