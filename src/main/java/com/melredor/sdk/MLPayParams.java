/*
 * Mutable holder for one purchase: product, price and counts, server and role, notify URL, order
 * ID, currency and extra strings. It is handed to MLPay.pay, MLPay.toChannelPayExt and
 * MLDataReporting.pay. Nothing is validated or defaulted, so unset ints read 0 and unset strings
 * read null.
 */
package com.melredor.sdk;

/**
 * <p>
 * 功能说明：支付参数
 * </p>
 */
public class MLPayParams {

    /**
     * All fields are public, so the accessors below are optional; writing a field directly and
     * calling its setter have the same effect.
     */
    public String productId;
    public String productName;
    public String productDesc;
    public int price;
    public int ratio;
    public int buyNum;
    public int coinNum;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public String payNotifyUrl;
    public String vip;
    /**
     * Spelled orderID with a capital ID, matching getOrderID and setOrderID, while productId uses
     * a lowercase d.
     */
    public String orderID;
    public String extension;
    public String currency;
    public String orderExt;
    /**
     * A free-form String, separate from the int constant MLPay.payType despite the shared name.
     */
    public String payType;
    /**
     * Each getter returns its field as is, with no copy and no default.
     */
    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getPrice() {
        return price;
    }

    public int getRatio() {
        return ratio;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public String getVip() {
        return vip;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getExtension() {
        return extension;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderExt() {
        return orderExt;
    }

    public String getPayType() {
        return payType;
    }

    /**
     * Setters store the argument unchanged and accept null strings and zero or negative numbers.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        // Strings print in single quotes and ints bare, so an unset string shows as 'null', e.g.
        // productId='gem1', price=600, vip='null'; all nineteen fields appear in declaration
        // order.
        return "MLPayParams{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", price=" + price +
                ", ratio=" + ratio +
                ", buyNum=" + buyNum +
                ", coinNum=" + coinNum +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", payNotifyUrl='" + payNotifyUrl + '\'' +
                ", vip='" + vip + '\'' +
                ", orderID='" + orderID + '\'' +
                ", extension='" + extension + '\'' +
                ", currency='" + currency + '\'' +
                ", orderExt='" + orderExt + '\'' +
                ", payType='" + payType + '\'' +
                '}';
    }
}
