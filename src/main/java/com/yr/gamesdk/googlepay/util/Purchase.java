/*
 * Parses the purchase JSON once, in the constructor, and keeps the original text and signature
 * unchanged beside the extracted fields. Malformed JSON makes the constructor throw JSONException.
 * A missing key does not throw: optString yields an empty string instead.
 */
package com.yr.gamesdk.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔应用内交易（INAPP_PURCHASE_DATA 的 JSON 及其签名）。
 */
public class Purchase {
    private final String mItemType;  // BillingHelper.ITEM_TYPE_INAPP 或 ITEM_TYPE_SUBS（常量本身）
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // Prefers "token" and falls back to "purchaseToken". For example, {"purchaseToken":"abc"}
        // gives "abc", and a JSON with neither key gives "".
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getItemType() { return mItemType; }

    public String getOrderId() { return mOrderId; }

    public String getSku() { return mSku; }

    /**
     * Alias of getSku that reads the same field.
     */
    public String getProductId() { return mSku; }

    public String getDeveloperPayload() { return mDeveloperPayload; }

    /**
     * Alias of getDeveloperPayload that reads the same field.
     */
    public String getDevPayload() { return mDeveloperPayload; }

    public String getToken() { return mToken; }

    public String getOriginalJson() { return mOriginalJson; }

    public String getSignature() { return mSignature; }

    @Override
    public String toString() {
        // Shows the item type and the raw JSON but leaves out the signature.
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
