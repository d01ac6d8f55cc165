/*
 * Order details that the game fills in for IContainer.doChannelPay, whose OnPayCallBack reports
 * the outcome. All fields are text, start null and are stored without checks.
 */
package com.gartavia.utils;

/**
 * An order that the game pays through the channel.
 */
public class JuHePayInfo {

    private String juHeOrderId;
    private String productId;
    private String productName;
    /**
     * Price kept as text; no unit or format is checked here.
     */
    private String productPrice;

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
}
