/*
 * Static helpers for the Google Play purchase flow. They build the signed JSON body that reports a
 * completed purchase, send a purchase event to AppsFlyer, hand the purchase off to a separate
 * top-up app when the SDK manager says so, and look up SKU details for a purchased product through
 * the in-app billing service. getPrice returns nothing directly: it posts a SkuDetails message,
 * carrying the purchase's developer payload, to the caller's Handler. The helpers share no state
 * and read configuration from the GameSDKConfig and YRGameSDKManager singletons.
 */
package com.yr.gamesdk.utils.payutils;

import app.http.NetRequest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;

import gamesdk.pair.RequestParams;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.yr.gamesdk.bean.JumpTopUpModel;
import com.yr.gamesdk.bean.OrderJson;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.googlepay.util.BillingHelper;
import com.yr.gamesdk.googlepay.util.Purchase;
import com.yr.gamesdk.googlepay.util.SkuDetails;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.ParamSigner;
import com.yr.gamesdk.utils.UniqueIdentifierUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import storage.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class GoogleOrderUtils {

    public GoogleOrderUtils() {
    }

    public static String createHttpParamsJson(String userID, String orderID, String ext, Purchase purchaseBean) {
        SDKLoggerUtil.getLogger().e("Google支付回调成功，生成json请求体");
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);
        params.put("cpOrderId", orderID);
        params.put("uid", userID);
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        String originalJson = purchaseBean.getOriginalJson();
        byte[] bytes = originalJson.getBytes();
        // Flag 0 is Base64.DEFAULT, which wraps output every 76 characters and ends with a
        // newline; the next step strips these so the receipt is a single line.
        originalJson = new String(Base64.encode(bytes, 0));
        if (originalJson.contains("\n")) {
            originalJson = originalJson.trim();
            originalJson = originalJson.replace("\n", "");
        }

        params.put("receiptData", originalJson);
        params.put("signature", purchaseBean.getSignature());
        params.put("ext", ext);
        // The returned params object is used from here on, and signing runs last, after every
        // field and the common params have been added.
        params = ParamSigner.addCommonParams(params);
        NetRequest.signParams(params);
        return params.getJsonObject().toJSONString();
    }

    public static void payEventToAF(OrderJson orderJson) {
        SDKLoggerUtil.getLogger().e("进行打点操作：googlePayID=" + orderJson.getGooglePayOrderID() + "--Price=" + orderJson.getPrice() + "--currency=" + orderJson.getCurrency());
        Map<String, Object> eventValue = new HashMap();
        // Price and currency are passed through as the order holds them; a missing Google order id
        // is sent as an empty content id.
        eventValue.put("af_revenue", orderJson.getPrice());
        eventValue.put("af_content_type", "category_a");
        eventValue.put("af_content_id", Utility.isNullOrEmpty(orderJson.getGooglePayOrderID()) ? "" : orderJson.getGooglePayOrderID());
        eventValue.put("af_currency", orderJson.getCurrency());
        AppsFlyerLib.getInstance().trackEvent(ContextUtil.getApplicationContext(), "af_purchase", eventValue);

    }

    public static boolean jumpTopupHelp(Activity mActivity, String productID, String orderID, String ext, int mPurchaseType) {
        boolean isJumpGooglePay = false;
        // Only the value 1 selects the top-up app; any other value returns false without doing
        // anything else.
        if (YRGameSDKManager.getInstance().getCurrentGooglePayIsMormal() == 1) {
            JumpTopUpModel jumoModel = new JumpTopUpModel();
            jumoModel.setAppId(GameSDKConfig.getInstance().getAppId());
            String userID = UserPrefs.getUserId();
            // A missing user id is sent as an empty string rather than null.
            jumoModel.setUserId(Utility.isNullOrEmpty(userID) ? "" : userID);
            jumoModel.setExt(ext);
            jumoModel.setOrderID(orderID);
            jumoModel.setProductID(productID);
            jumoModel.setPurchaseType(mPurchaseType);
            jumoModel.setAppKey(GameSDKConfig.getInstance().getAppKey());
            // The target activity class is fixed, while the package comes from the SDK manager at
            // call time.
            jumoModel.setTopUpCls("com.yr.recharge.ui.RechareActivity");
            jumoModel.setTopUpPkg(YRGameSDKManager.getInstance().getPackageName());
            SDKLoggerUtil.getLogger().e("begin jump to top up help app");
            UniqueIdentifierUtil.jumpTopUpHelp(mActivity, jumoModel);
            isJumpGooglePay = true;
        } else {
            isJumpGooglePay = false;
        }

        return isJumpGooglePay;
    }

    public static void getPrice(BillingHelper billingHelper, String itemType, Handler handler, Purchase purchaseBean) {
        // Both the product id and the developer payload must be non-empty; otherwise, like a null
        // billing service, the method returns without posting any message, so the handler may
        // never hear back.
        if (!Utility.isNullOrEmpty(purchaseBean.getProductId()) && !Utility.isNullOrEmpty(purchaseBean.getDevPayload())) {
            ArrayList<String> skuList = new ArrayList();
            skuList.add(purchaseBean.getProductId());
            IInAppBillingService mService = billingHelper.getBillingService();
            if (mService != null) {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                try {
                    // Version 3 of the in-app billing API; "ITEM_ID_LIST" and "DETAILS_LIST" are
                    // that API's request and response keys.
                    Bundle skuDetails = mService.getSkuDetails(3, ContextUtil.getApplicationContext().getPackageName(), itemType, querySkus);
                    ArrayList responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    if (responseList != null) {
                        Iterator iterator = responseList.iterator();

                        // The labeled nested loops just walk the responses once: the labeled break
                        // ends the walk when the iterator is exhausted, and the inner break only
                        // stops scanning skuList.
                        responses:
                        while (true) {
                            while (true) {
                                if (!iterator.hasNext()) {
                                    break responses;
                                }

                                String thisResponse = (String) iterator.next();

                                try {
                                    SkuDetails d = new SkuDetails(thisResponse);
                                    int i = 0;

                                    // skuList holds the single purchased product id, so each
                                    // response posts at most one message, and only when its
                                    // product id matches.
                                    while (true) {
                                        if (i >= skuList.size()) {
                                            break;
                                        }

                                        if (skuList.get(i).equals(d.getProductId())) {
                                            // Only obj is set and what stays 0, so the handler has
                                            // to recognize the message by its SkuDetails payload.
                                            Message mMessage = new Message();
                                            d.setDevPayload(purchaseBean.getDevPayload());
                                            mMessage.obj = d;
                                            handler.sendMessage(mMessage);
                                            break;
                                        }

                                        ++i;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
