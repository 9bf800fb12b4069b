/*
 * Holds one purchase request from the game, and SqSdkHttpUtil.mPayOrder reads it field by field
 * into the m-layer order request. Setters return this so the request can be built in one chain,
 * and unset fields stay null, 0 or 0.0f.
 */
package com.cyrelia.common.data.bean;

/**
 * The game's purchase request.
 */
public class SqPayBean {
    /**
     * mPayOrder sends orderId as doid, serverId as dsid and serverName as dsname; productId and
     * productName go out as dpid and dpname.
     */
    private String orderId;
    private String productId;
    private String productName;
    private String productDesc;
    private String serverId;
    private String serverName;
    /**
     * roleId is a long, and mPayOrder turns it into text with + "", so 1024L is sent as "1024"
     * under drid.
     */
    private long roleId;
    private String roleName;
    private int roleLevel;
    private String currencyName;
    /**
     * money is a float and reaches the server as Float.toString text, so 6.99f is sent as "6.99"
     * and 1f as "1.0" under dmoney.
     */
    private float money;
    private int radio;
    /**
     * extend is passed through untouched as dext, and currencyName as dcurrency.
     */
    private String extend;

    public String getOrderId() {
        return orderId;
    }

    public SqPayBean setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public SqPayBean setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public SqPayBean setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public SqPayBean setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public SqPayBean setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public SqPayBean setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public long getRoleId() {
        return roleId;
    }

    public SqPayBean setRoleId(long roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public SqPayBean setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public SqPayBean setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public SqPayBean setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public float getMoney() {
        return money;
    }

    public SqPayBean setMoney(float money) {
        this.money = money;
        return this;
    }

    public SqPayBean setRadio(int radio) {
        this.radio = radio;
        return this;
    }

    public String getExtend() {
        return extend;
    }

    public SqPayBean setExtend(String extend) {
        this.extend = extend;
        return this;
    }
}
