/*
 * Mutable result passed back after a payment. It carries a GameSDKPayListener.PayStatus together
 * with the order, amount and any error text. toString renders every field for logging.
 */
package com.yr.gamesdk.bean;

import com.yr.gamesdk.imp.GameSDKPayListener;

/**支付后返回**/
public class PayResult {
    private GameSDKPayListener.PayStatus payStatus;
    private String orderID;
    /**
     * A double, so an amount like 4.99 may print with rounding noise in toString.
     */
    private double price;
    private String currency;
    /**
     * Stays null unless a setter fills it; a successful payment may leave it unset.
     */
    private String errorInfo;

    public GameSDKPayListener.PayStatus getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(GameSDKPayListener.PayStatus payStatus) {
        this.payStatus = payStatus;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @Override
    public String toString() {
        // Wraps string fields in single quotes even when they are null, e.g. an unset errorInfo
        // prints as errorInfo='null'. payStatus prints through the enum's toString.
        return "PayResult{" +
                "payStatus=" + payStatus +
                ", orderID='" + orderID + '\'' +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                '}';
    }
}
