/*
 * Mutable bean that only stores values through getters and setters, with no checks or defaults.
 * Strings it was never given stay null, and purchaseType stays 0.
 */
package com.yr.gamesdk.bean;

/**跳转第三方充值时传递的参数**/
public class JumpTopUpModel {
    private String appId;
    private String userId;
    private String ext;
    private String orderID;
    private String productID;
    /**
     * An int, so it reads as 0 until setPurchaseType is called; nothing here limits which values
     * are allowed.
     */
    private int purchaseType;
    private String appKey;
    private String topUpCls;
    private String topUpPkg;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    /**
     * Returns the raw int as stored; callers decide what each value means.
     */
    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getTopUpCls() {
        return topUpCls;
    }

    public void setTopUpCls(String topUpCls) {
        this.topUpCls = topUpCls;
    }

    public String getTopUpPkg() {
        return topUpPkg;
    }

    public void setTopUpPkg(String topUpPkg) {
        this.topUpPkg = topUpPkg;
    }
}
