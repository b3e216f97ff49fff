/*
 * Carries a payment callback's product ID, product name and extension string through plain getters
 * and setters; the fields are public and stay null until set.
 */
package com.melredor.sdk;

/**
 * <p>
 * 功能说明：支付回调结果参数
 * </p>
 */

public class MLPayResult {
    public String extension;
    public String productID;
    public String productName;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
