/*
 * One locally saved order, kept as an element of OrderModel's list. It is a mutable bean with no
 * checks, so unset strings are null and numbers are 0.
 */
package com.yr.gamesdk.bean;

/**本地保存的订单**/
public class OrderJson {
    /**
     * Same name SkuDetails uses for the value it stores through setDevPayload, i.e. a purchase's
     * developer payload.
     */
    private String onlyCpOrderID;
    private String googlePayOrderID;
    /**
     * A double, so decimal prices such as 0.99 are held as approximations, not as exact decimals.
     */
    private double price;
    /**
     * Kept as raw JSON text; nothing in this class parses or checks it.
     */
    private String orderDataJson;
    /**
     * Zero until set; the unit is whatever the caller writes.
     */
    private long createTime;
    private String currency;
    private String ext;
    private String userID;
    private String cpOrderID;

    public String getOnlyCpOrderID() {
        return onlyCpOrderID;
    }

    public void setOnlyCpOrderID(String onlyCpOrderID) {
        this.onlyCpOrderID = onlyCpOrderID;
    }

    public String getGooglePayOrderID() {
        return googlePayOrderID;
    }

    public void setGooglePayOrderID(String googlePayOrderID) {
        this.googlePayOrderID = googlePayOrderID;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getOrderDataJson() {
        return orderDataJson;
    }

    public void setOrderDataJson(String orderDataJson) {
        this.orderDataJson = orderDataJson;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }
}
