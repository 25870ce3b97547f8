/*
 * Parses one product entry from JSON in the constructor; missing keys give "" or 0. The order ID
 * is not part of that JSON and is attached afterwards through setDevPayload.
 */
package com.yr.gamesdk.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情（getSkuDetails 返回的 DETAILS_LIST 中的一项）。
 */
public class SkuDetails {
    private final String mSku;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    /**
     * The only mutable field, null until setDevPayload is called.
     */
    private String mOnlyCpOrderID;  // 对应订单号（即交易的 developerPayload）

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        // Google Play micro-units: 1990000 means 1.99 in the currency code below. A missing key
        // gives 0.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }

    public String getProductId() { return mSku; }

    public long getPriceAmountMicros() { return mPriceAmountMicros; }

    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }

    /**
     * Writes the same field that getOnlyCpOrderID reads, despite the different name.
     */
    public void setDevPayload(String devPayload) { mOnlyCpOrderID = devPayload; }

    public String getOnlyCpOrderID() { return mOnlyCpOrderID; }
}
