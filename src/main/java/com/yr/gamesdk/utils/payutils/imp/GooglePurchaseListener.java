/*
 * Builds the Google billing callbacks that carry a purchase through completion, inventory recovery
 * and consumption. A finished purchase with a valid developer payload updates the local order
 * keyed by that payload with the time, the Google order id and the request JSON. It then saves the
 * order, sends it to the server for checking and consumes the item. A failed purchase triggers an
 * inventory query on the UI thread; that callback consumes leftover purchases and then runs the
 * order replacement check. All callbacks read the helper, activity and handler from the
 * GooglePurchaseUtil singleton and read orders from the OrderStore singleton.
 */
package com.yr.gamesdk.utils.payutils.imp;

import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.OrderJson;
import com.yr.gamesdk.googlepay.util.BillingHelper;
import com.yr.gamesdk.googlepay.util.BillingResult;
import com.yr.gamesdk.googlepay.util.PurchaseInventory;
import com.yr.gamesdk.googlepay.util.Purchase;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import com.yr.gamesdk.utils.payutils.GoogleOrderUtils;
import com.yr.gamesdk.utils.payutils.GooglePurchaseUtil;

import java.util.List;

import storage.OrderStore;

public class GooglePurchaseListener {

    /**
     * Log tag is taken from GooglePurchaseUtil's simple name, so entries from these callbacks
     * share that tag.
     */
    private static final String TAG = GooglePurchaseUtil.class.getSimpleName();
    private static GooglePurchaseListener Instance;
    private BillingHelper.OnConsumeFinishedListener onConsumeFinishedListener = null;
    private BillingHelper.OnQueryInventoryFinishedListener queryInventoryFinishedListener = null;
    private BillingHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = null;

    /**
     * Lazily creates the shared instance on first call, checking for null again inside the class
     * lock before constructing it.
     */
    public static GooglePurchaseListener getInstance() {

        if (Instance == null) {
            synchronized (GooglePurchaseListener.class) {
                if (Instance == null) {
                    Instance = new GooglePurchaseListener();
                }
            }
        }
        return Instance;
    }

    /**
     * 店铺商品回调商品消耗监听
     */
    public BillingHelper.OnConsumeFinishedListener getOnConsumeFinishedListener() {
        // Each call builds a new listener and stores it in the field, replacing the previous one;
        // the purchase and inventory callbacks call this getter once for every consume request
        // they issue.
        onConsumeFinishedListener = new BillingHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, BillingResult result) {
                saveLog("Consumption finished. result: " + result);

                // Without the helper the callback only logs, because the rebuild below needs the
                // helper to request prices.
                if (GooglePurchaseUtil.getInstance().mHelper == null) {
                    saveLog("GooglePurchaseUtil.getInstance().mHelper is null");
                } else {
                    if (result.isSuccess()) {
                        saveLog("Consumption successful.");

                        // The developer payload is the key into the local order store, and the
                        // equality check below against OnlyCpOrderID confirms that the found order
                        // belongs to this purchase.
                        OrderJson order = OrderStore.getInstance().findOrder(purchase.getDeveloperPayload());
                        if (order != null) {
                            if (purchase.getDeveloperPayload().equals(order.getOnlyCpOrderID())) {
                                // A non-empty JSON means the purchase-finished callback already
                                // filled in and sent this order. Only an order whose data was
                                // never set is rebuilt here, for example one consumed through the
                                // inventory query path, which writes no JSON.
                                if (Utility.isNullOrEmpty(order.getOrderDataJson())) {
                                    saveLog("商品消耗完成，但是检索查到了有本地的预加载订单，并且没有json休，将重新生成orderData");

                                    //重新生成一次另外的数据
                                    GoogleOrderUtils.getPrice(GooglePurchaseUtil.getInstance().mHelper, purchase.getItemType(), GooglePurchaseUtil.getInstance().iapHandler, purchase);

                                    //刷新时间和谷歌订单号
                                    order.setCreateTime(System.currentTimeMillis());
                                    order.setGooglePayOrderID(purchase.getOrderId());
                                    // The time, order id and JSON must be set before saving and
                                    // before the server call, which reads getOrderDataJson() from
                                    // this same object.
                                    order.setOrderDataJson(GoogleOrderUtils.createHttpParamsJson(order.getUserID(), order.getCpOrderID(), order.getExt(), purchase));
                                    //将信息保存到本地
                                    OrderStore.getInstance().saveOrder(order);

                                    //将数据发送到后台校验 (这里就是订单验证，用本地的数据进行验证)
                                    GooglePurchaseUtil.getInstance().handleCallServerGooglePayData(order.getOnlyCpOrderID(), order.getOrderDataJson());


                                } else {
                                    saveLog("商品消耗完成，检索查到了有本地的预加载订单,但是json体不为空，无需生成，直接忽略即可!!!");
                                }


                            } else {
                                saveLog("商品消耗完成，但是本地没有该订单信息的预加载单getOrderId:" + purchase.getOrderId() + "---payload=" + purchase.getDeveloperPayload());
                            }
                        } else {

                            saveLog("商品消耗完成，但是本地没有该订单信息的预加载单getOrderId:" + purchase.getOrderId() + "---payload=" + purchase.getDeveloperPayload());
                        }

                    } else {
                        saveLog("Error while consuming: " + result);
                    }
                    // Logged after both successful and failed consumption, but not when the helper
                    // is missing.
                    saveLog("End consumption flow.");
                }
            }
        };
        return onConsumeFinishedListener;
    }

    public BillingHelper.OnQueryInventoryFinishedListener getQueryInventoryFinishedListener() {
        queryInventoryFinishedListener = new BillingHelper.OnQueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, PurchaseInventory inv) {
                saveInfoLog("查询操作完成");

                // On a failed query nothing is consumed and the replacement check after the loop
                // is not run.
                if (result.isFailure()) {
                    saveLog(GooglePurchaseUtil.getInstance().mActivity.getResources().getString(R.string.yr_google_pay_query_inventory) + result);
                    return;
                }

                //查询成功
                saveInfoLog("查询成功！");
                //消耗未消耗商品
                List<Purchase> allPurchases = inv.getAllPurchases();


                //先将所有的订单检索出来，先行消耗未消耗的商品
                for (Purchase googleInfo : allPurchases) {

                    // Every returned purchase is logged at error level with its order id and item
                    // type, before any filtering.
                    SDKLoggerUtil.getLogger().e(googleInfo.getOrderId() + "Purchase ItemType:" + googleInfo.getItemType());

                    // Purchases whose payload fails verification, and those with an empty or null
                    // purchase token, are left unconsumed.
                    if (!GooglePurchaseUtil.getInstance().verifyDeveloperPayload(googleInfo)) {
                        continue;
                    }
                    if (googleInfo.getItemType() != "inapp") {
                        continue;
                    }
                    String token = googleInfo.getToken();
                    if (Utility.isNullOrEmpty(token)) {
                        continue;
                    }
                    if (googleInfo.getItemType() == "inapp") {
                        //未消耗商品的消耗操作
                        saveLog("检索到" + googleInfo.getDeveloperPayload() + "该商品属于未消耗商品");
                        // The purchase is fetched again from the inventory by its SKU. Each
                        // request gets its own consume listener, whose callback can rebuild and
                        // send order data that is still missing.
                        GooglePurchaseUtil.getInstance().mHelper.consumeAsync(inv.getPurchase(googleInfo.getSku()), getOnConsumeFinishedListener());
                    }
                }
                //过滤操作完了之后，执行订单更换替换的操作
                GooglePurchaseUtil.getInstance().handleExamineIsNeedReplacementOrder();

                saveInfoLog("查询完成; 接下来可以操作UI线程了..");
            }
        };
        return queryInventoryFinishedListener;
    }


    public BillingHelper.OnIabPurchaseFinishedListener getOnIabPurchaseFinishedListener() {
        onIabPurchaseFinishedListener = new BillingHelper.OnIabPurchaseFinishedListener() {

            @Override
            public void onIabPurchaseFinished(final BillingResult result, final Purchase purchase) {
                saveLog("onIabPurchaseFinished  result: " + result);

                // The branches run in order: missing helper, failed result, payload check, then
                // success. A result that is neither failure nor success after a valid payload does
                // nothing.
                if (GooglePurchaseUtil.getInstance().mHelper == null) {
                    saveLog("GooglePurchaseUtil.getInstance().mHelper is null");
                } else
                 if (result.isFailure()) {
                    // 购买失败时，在UI线程重新查询库存
                    saveLog("OnIabPurchaseFinishedListener result.isFailure purchasing: " + result + "----purchase:" + (purchase == null ? "null" : purchase.toString()));
                    // With no activity the re-query is skipped, since it can only be posted
                    // through runOnUiThread.
                    if (GooglePurchaseUtil.getInstance().mActivity != null) {
                        GooglePurchaseUtil.getInstance().mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveLog("OnIabPurchaseFinishedListener result.isFailure purchasing begin queryInventoryAsync");
                                // Re-queries the inventory with a fresh query listener, so that a
                                // purchase left behind by the failed flow can still be consumed
                                // and its order checked.
                                GooglePurchaseUtil.getInstance().mHelper.queryInventoryAsync(GooglePurchaseUtil.getInstance().canMakePayMent(), getQueryInventoryFinishedListener());
                            }
                        });
                    }
                    return;
                }
                // 商品购买完成之后，检查payload
                else if (!GooglePurchaseUtil.getInstance().verifyDeveloperPayload(purchase)) {

                    // A purchase whose payload fails verification is neither recorded, sent nor
                    // consumed.
                    saveLog(GooglePurchaseUtil.getInstance().mActivity.getResources().getString(R.string.yr_sdk_google_pay_purchase_failure_verify));
                    return;
                } else if (result.isSuccess()) {
                    saveLog("购买成功.");
                    // Requests price data for the purchase's item type through the helper, passing
                    // the shared handler along with the purchase.
                    GoogleOrderUtils.getPrice(GooglePurchaseUtil.getInstance().mHelper, purchase.getItemType(), GooglePurchaseUtil.getInstance().iapHandler, purchase);
                    // Looks up the order saved before the purchase started, keyed by developer
                    // payload. If none is found, the save and server call are skipped but
                    // consumption below still runs.
                    OrderJson order = OrderStore.getInstance().findOrder(purchase.getDeveloperPayload());
                    if (order != null) {
                        order.setCreateTime(System.currentTimeMillis());
                        order.setGooglePayOrderID(purchase.getOrderId());
                        // The JSON is built from the user id, CP order id, ext and the purchase.
                        // The consume callback later sees it is non-empty and does not resend.
                        order.setOrderDataJson(GoogleOrderUtils.createHttpParamsJson(order.getUserID(), order.getCpOrderID(), order.getExt(), purchase));
                        //将信息保存到本地
                        OrderStore.getInstance().saveOrder(order);
                        saveLog("购买成功回调完后将" + order.getGooglePayOrderID() + "此订单在进行更新替换一下");

                        //将数据发送到后台校验 (这里就是订单验证，用本地的数据进行验证)
                        GooglePurchaseUtil.getInstance().handleCallServerGooglePayData(order.getOnlyCpOrderID(), order.getOrderDataJson());
                    } else {
                        saveLog("保存好的预载信息是空的。");
                    }

                    saveLog("purchaseItemType=" + purchase.getItemType());

                    if (purchase.getItemType() == "inapp") {
                        // Consumption is requested only after the order has been saved and sent,
                        // so its callback normally finds the JSON set and just logs.
                        saveLog("购买的普通商品是消耗品， 将执行消耗操作。");
                        //消耗回调
                        GooglePurchaseUtil.getInstance().mHelper.consumeAsync(purchase, getOnConsumeFinishedListener());

                    }

                }
            }
        };
        return onIabPurchaseFinishedListener;
    }


    /**
     * Info-level log under TAG, used for progress messages of the inventory query.
     */
    public void saveInfoLog(String message) {

        SDKLoggerUtil.getLogger().i(TAG, message);

    }

    /**
     * Error-level log under TAG; most messages in this class go through it, including success
     * messages.
     */
    public void saveLog(String message) {

        SDKLoggerUtil.getLogger().e(TAG, message);

    }

}
