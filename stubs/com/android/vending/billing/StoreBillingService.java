// Stands in for Google Play's in-app billing service (the store side of IInAppBillingService, API v3).
// It answers as the store would for an account that has not paid, and decides nothing by itself:
// owned purchases and SKU details exist only when a test adds them (addOwnedPurchase, addSku, purchaseResult).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreBillingService extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final List<String[]> owned = new ArrayList<>();          // {json, signature}
    private final Map<String, String> skuDetails = new LinkedHashMap<>();
    private final List<String> consumedTokens = new ArrayList<>();
    private String lastBuySku, lastBuyType, lastBuyPayload;

    public StoreBillingService(Context context) {
        this.context = context;
    }

    /** The store holds this (unconsumed, "inapp") purchase for the account. */
    public synchronized void addOwnedPurchase(String json, String signature) {
        owned.add(new String[]{json, signature});
    }

    /** The store knows this SKU and its price. */
    public synchronized void addSku(String sku, long priceMicros, String currency) {
        try {
            JSONObject o = new JSONObject().put("productId", sku).put("type", "inapp")
                    .put("price", currency + " " + (priceMicros / 1e6)).put("price_amount_micros", priceMicros)
                    .put("price_currency_code", currency).put("title", sku).put("description", sku);
            skuDetails.put(sku, o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The RESULT_OK data intent the store's purchase screen returns for a purchase the test made:
     * RESPONSE_CODE 0, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE. The store then holds it as owned.
     */
    public synchronized Intent purchaseResult(String json, String signature) {
        owned.add(new String[]{json, signature});
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    public synchronized String getLastBuySku() { return lastBuySku; }

    public synchronized String getLastBuyType() { return lastBuyType; }

    public synchronized String getLastBuyPayload() { return lastBuyPayload; }

    public synchronized List<String> getConsumedTokens() { return new ArrayList<>(consumedTokens); }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers RESULT_OK for any API version, package and type, where Google Play reports an
        // unsupported version or type with an error code.
        return RESULT_OK;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids != null) {
            for (String id : ids) {
                if (skuDetails.containsKey(id)) details.add(skuDetails.get(id));
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        lastBuySku = sku;
        lastBuyType = type;
        lastBuyPayload = developerPayload;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku);
        Bundle b = new Bundle();
        // Gives RESULT_OK even when the SKU is already in owned, where Google Play answers with
        // ITEM_ALREADY_OWNED (7).
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), sigs = new ArrayList<>();
        // Only "inapp" lists anything, and continuationToken is ignored: everything owned comes in
        // one response with no INAPP_CONTINUATION_TOKEN, whereas Google Play can split results
        // into pages and also lists subscriptions.
        if ("inapp".equals(type)) {
            for (String[] p : owned) {
                items.add(field(p[0], "productId"));
                data.add(p[0]);
                sigs.add(p[1]);
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
            String json = it.next()[0];
            String token = field(json, "token").isEmpty() ? field(json, "purchaseToken") : field(json, "token");
            if (!token.isEmpty() && token.equals(purchaseToken)) {
                it.remove();
                consumedTokens.add(purchaseToken);
                return RESULT_OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }
}
