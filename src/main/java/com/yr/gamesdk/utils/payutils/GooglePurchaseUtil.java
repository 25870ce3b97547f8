package com.yr.gamesdk.utils.payutils;

import app.http.NetRequest;
import app.http.RequestCodes;
import app.http.ResponseChecker;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import gamesdk.callback.HttpResultListener;

import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.OrderJson;
import com.yr.gamesdk.bean.PayResult;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.config.SuperTool;
import com.yr.gamesdk.googlepay.util.BillingHelper;
import com.yr.gamesdk.googlepay.util.BillingResult;
import com.yr.gamesdk.googlepay.util.Purchase;
import com.yr.gamesdk.googlepay.util.SkuDetails;
import com.yr.gamesdk.imp.GameSDKPayListener;
import com.yr.gamesdk.utils.IDUtils;
import com.yr.gamesdk.utils.UniqueIdentifierUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import com.yr.gamesdk.utils.payutils.imp.GooglePurchaseListener;

import gamesdk.pair.RequestParams;

import storage.OrderStore;
import storage.UserPrefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchaseUtil implements HttpResultListener {
    public static final int PRODUCT_TYPE = 1;
    public static final int SUBSCRIPTION_TYPE = 2;
    static final int RC_REQUEST = 1001; // onActivityResult request code for buying items
    static final int SUBS_REQUEST = 1002; // onActivityResult request code for buying subscription
    private static final String REQ_SERVER_GOOGLE_PAY_DATA = "CallServerGooglePayData";
    private static final String REQ_REPLACEMENT_ORDER = "ReplacementOrder";
    private static volatile GooglePurchaseUtil instance;
    private static final String TAG = GooglePurchaseUtil.class.getSimpleName();
    String base64EncodedPublicKey;
    public Activity mActivity;
    public BillingHelper mHelper;
    private String spParam = "YRGooglePayData";
    public String purchaseId = "";
    private boolean initializing = false; //mark whether it's being initialized

    // Message 0 carries product details used to update the saved order's price and currency
    public Handler iapHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    SkuDetails details = (SkuDetails) message.obj;
                    if (details != null) {
                        String onlyCpOrderID = details.getOnlyCpOrderID();
                        if (!Utility.isNullOrEmpty(onlyCpOrderID)) {
                            OrderJson orderJson = OrderStore.getInstance().findOrder(onlyCpOrderID);
                            saveLog("执行" + onlyCpOrderID + "订单的价格更新");
                            if (orderJson != null) {
                                double price = details.getPriceAmountMicros();
                                if (price != 0.0) {
                                    // Prices arrive in micros, so 4990000 becomes 4.99. A zero
                                    // amount leaves the stored price unchanged, but the currency
                                    // is still overwritten and the order saved again.
                                    orderJson.setPrice(price / 1E06);
                                }
                                orderJson.setCurrency(details.getPriceCurrencyCode());
                                OrderStore.getInstance().saveOrder(orderJson);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private boolean iap_is_ok;

    //Google pay listener, classification of payment status.
    GameSDKPayListener payListener;
    public String payload;
    private boolean isExamine;

    private GooglePurchaseUtil() {
        payload = GameSDKConfig.getInstance().getAppLoadPacket();
    }

    /**
     * Double-checked locking. It relies on instance being volatile so a partly built object is
     * never seen.
     */
    public static GooglePurchaseUtil getInstance() {
        if (instance == null) {
            synchronized (GooglePurchaseUtil.class) {
                if (instance == null) {
                    instance = new GooglePurchaseUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing besides storing the activity when the Play Store package is missing. In that
     * case listener, key and helper keep their earlier values.
     */
    public void initPurchaseData(Activity context, String base64EncodedPublicKey, GameSDKPayListener pListener) {
        this.mActivity = context;
        if (UniqueIdentifierUtil.checkPackageApp("com.android.vending")) {
            this.payListener = pListener;
            iap_is_ok = false;
            initializing = true;
            this.base64EncodedPublicKey = base64EncodedPublicKey;
            purchaseId = "";  //初始化数据时清空
            //1initialize the helper
            saveInfoLog("创建IAB helper...");
            // The flags are already reset when this throws, so an empty key leaves iap_is_ok false
            // and buy() refuses to pay.
            if (TextUtils.isEmpty(base64EncodedPublicKey)) {
                throw new NullPointerException("A valid google publicKey must ");
            }
            mHelper = new BillingHelper(mActivity, this.base64EncodedPublicKey);
            mHelper.enableDebugLogging(false);   //Debug logging off

            saveInfoLog("Starting setup.");
            mHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(BillingResult result) {
                    saveInfoLog("初化完成.");
                    if (!result.isSuccess()) {
                        //Setup OnIabSetupFinished result unsuccessful
                        saveLog("Problem setting up in-app billing: " + result);
                    } else if (result.isSuccess()) {
                        // iap_is_ok becomes true only from this async callback. Calls to buy()
                        // before setup finishes show the failure toast.
                        iap_is_ok = true;//in-app checkbox mark
                        //Have been successfully connected to the Google service
                        saveInfoLog("初始化in-app biling成功");
                        // The inventory query is skipped if another async billing operation is
                        // running, because the helper allows only one at a time.
                        if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress()) {
                            saveInfoLog("queryInventoryAsync 查询我们已购买的物品");
                            mHelper.queryInventoryAsync(iap_is_ok,
                                    GooglePurchaseListener.getInstance().getQueryInventoryFinishedListener());
                        } else {
                            saveInfoLog("in-app biling成功后不能启动查询已购买的物品..setupDone:" + mHelper.isSetupDone() +
                                    "  asyncInProgress:" + mHelper.isAsyncInProgress());
                        }
                    }
                }
            });
        } else {
            saveLog("Please install Google store first");
        }
    }

    /**
     * Same as the four-argument buy with an empty ext.
     * @param productId Google Play product ID
     * @param onlyCpOrderID Order number，By default format the purchase order number with the order number
     */
    public void buy(final String productId, final String onlyCpOrderID, final int servType) {
        buy(productId, onlyCpOrderID, "", servType);
    }

    /**
     * The order of checks matters. The pay type is set first so activity results are routed to
     * Google Pay, then a top-up help redirect may end the call before any billing check.
     */
    public void buy(final String productId, final String onlyCpOrderID, final String ext,
                    final int servType) {
        if (UniqueIdentifierUtil.checkPackageApp("com.android.vending")) {
            SuperTool.getInstance().setPayType(GameSDKConfig.ActivityResultType.GooglePay);
            if (GoogleOrderUtils.jumpTopupHelp(mActivity, productId, onlyCpOrderID, ext, servType)) {
                return;
            }
            if (checkCanPayment()) return;  //无法支付则后续不执行

            // With no helper, before init or after onDestroy, the call returns silently.
            if (mHelper != null) {
                if (mHelper.isAsyncInProgress()) {
                    SDKLoggerUtil.getLogger().e("Can't start ,   because another async in progress.");
                    return;
                }
                if (!mHelper.isSetupDone()) {
                    saveLog("Illegal state for operation (launchPurchaseFlow ): IAB helper is not set up.");
                    return;
                }
                initializing = false;
                saveLog("googlePlay productID is: " + productId);
                if (iap_is_ok) {
                    saveLog("iap_is_ok");
                    purchaseId = productId;
                    OrderJson order = new OrderJson();
                    // The suffix gives each purchase attempt its own local key, so repeated buys
                    // with the same game order number don't overwrite each other in OrderStore.
                    order.setOnlyCpOrderID(onlyCpOrderID + "-" + IDUtils.getSingleID());
                    order.setCreateTime(System.currentTimeMillis());
                    order.setExt(Utility.isNullOrEmpty(ext) ? "" : ext);
                    order.setUserID(UserPrefs.getUserId());
                    order.setCpOrderID(onlyCpOrderID);
                    // The order is persisted before the billing flow starts so a purchase
                    // interrupted later can still be replayed from OrderStore.
                    OrderStore.getInstance().saveOrder(order);

                    // This key goes to Google as the developer payload. Server responses find the
                    // saved order by the second request flag, so the two must match.
                    payload = order.getOnlyCpOrderID();
                    // A servType other than PRODUCT_TYPE or SUBSCRIPTION_TYPE still saves the
                    // order but launches no flow.
                    if (servType == PRODUCT_TYPE) {
                        mHelper.launchPurchaseFlow(mActivity, purchaseId, RC_REQUEST,
                                GooglePurchaseListener.getInstance().getOnIabPurchaseFinishedListener(), payload);
                    } else if (servType == SUBSCRIPTION_TYPE) {
                        mHelper.launchSubscriptionPurchaseFlow(mActivity, purchaseId, SUBS_REQUEST,
                                GooglePurchaseListener.getInstance().getOnIabPurchaseFinishedListener(), payload);
                    }
                } else {
                    saveLog("iap_is_not_ok");
                    Toast.makeText(mActivity, "Google Play init failed,You can't pay now,Make sure your " +
                            "area support Google Play or restart game again!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            saveLog("Please install Google store first");
            Toast.makeText(mActivity, "Please install Google store first", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Stores the developer payload of the purchase; always accepts it.
     */
    public boolean verifyDeveloperPayload(Purchase p) {
        // This overwrites the payload field set by buy() with the purchase's own value. It never
        // rejects a purchase.
        payload = p.getDeveloperPayload();
        saveInfoLog("payload:" + payload + "-----p.getDeveloperPayload(): " + p.getDeveloperPayload());
        return true;
    }

    /**
     * This method handles the business of calling the server to purchase evidence.
     * @param sku
     * @param json
     */
    public void handleCallServerGooglePayData(String sku, String json) {
        saveLog("google 够买完成 数据处理OK开始向服务端发送凭证校正。");
        RequestParams params = new RequestParams();
        params.setJson(json);
        // The second flag comes back as requestInfo[1] in onHttpResult, where it is looked up as
        // an order id.
        NetRequest.create()
                .setFlags(REQ_SERVER_GOOGLE_PAY_DATA, sku)
                .showDialog(mActivity, false)
                .postJsonWithParams(RequestCodes.googleLoginUrl, params, this);
    }

    /**
     * Sends locally saved orders that got no server confirmation to the server again.
     */
    public void handleExamineIsNeedReplacementOrder() {
        // This flag is checked only on entry. One pass can send a request for every eligible
        // order, and the first replacement response clears it.
        if (isExamine) return;

        List<OrderJson> orders = OrderStore.getInstance().getOrders();
        if (orders != null && orders.size() > 0) {
            saveLog("有" + orders.size() + "条补单数据");
            for (OrderJson orderJson : orders) {
                long currentTiem = System.currentTimeMillis();
                long createTime = orderJson.getCreateTime();
                long differTime = currentTiem - createTime;

                SDKLoggerUtil.getLogger().i(TAG, "need replenishment id:%s", orderJson.getOnlyCpOrderID());
                SDKLoggerUtil.getLogger().i(TAG, " order :currentTiem：%s-createTime：%s=%s", currentTiem, createTime, differTime);

                //保存3天之内没有得到反馈的订单，上报服务器进行校验。
                if (differTime <= 3 * 24 * 60 * 60 * 1000) {
                    RequestParams params = new RequestParams();
                    if (!Utility.isNullOrEmpty(orderJson.getOrderDataJson())) {
                        //If the data is not empty, then communicate with the server and submit it, and wait for the data to return.
                        saveLog("开始向服务端发送请求处理" + orderJson.getOnlyCpOrderID() + "漏单数据！");
                        String json = orderJson.getOrderDataJson();
                        params.setJson(json);

                        isExamine = true;
                        NetRequest.create()
                                .setFlags(REQ_REPLACEMENT_ORDER, orderJson.getOnlyCpOrderID())
                                .showDialog(mActivity, false)
                                .postJsonWithParams(RequestCodes.googleLoginUrl,params, this);
                    } else {
                        // If the data is empty. The order has not been generated, or there is a problem with the local persistence. Just give up
                        saveLog("检索到" + orderJson.getOnlyCpOrderID() + "为漏单数据，但 json 体是空的！");
                    }
                }
            }
        } else {
            saveLog("没有漏单数据");
        }
    }

    @Override
    public void onHttpResult(String content, int status, String[] requestInfo, String msg) {
        // You can see which request this is, then handle different data processing.
        if (REQ_SERVER_GOOGLE_PAY_DATA.equals(requestInfo[0])) {
            // The requestInfo[0] flag decides the branch. Responses with any other flag are
            // ignored.
            PayResult pResult = new PayResult();  //Used to obtain orderid and issue rewards
            String onlyCpOrderID = requestInfo[1];  //Through the publicly oriented generated ID to find the original credential
            OrderJson orderJson = OrderStore.getInstance().findOrder(onlyCpOrderID);
            if (ResponseChecker.handleResponse(content, status, msg)) {
                pResult.setPayStatus(GameSDKPayListener.PayStatus.SUCCEED); //Set the payment completion to tell the outside world
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String stateCode = jsonObject.getString("status");
                    //Isolate server business success data
                    if (!Utility.isNullOrEmpty(stateCode) && stateCode.equals("0")) {
                        String orderID = jsonObject.getString("msg");
                        if (!Utility.isNullOrEmpty(orderID)) {  //Add the server order number to return
                            pResult.setOrderID(orderID);
                        }
                        //Set the amount of payment and currency type and remove the original order data after the ending
                        if (orderJson != null) {
                            if (!Utility.isNullOrEmpty(orderJson.getCurrency())) {
                                pResult.setCurrency(orderJson.getCurrency()); //Set currency type
                            }
                            pResult.setPrice(orderJson.getPrice());
                            //AF manufacturing + upload data
                            GoogleOrderUtils.payEventToAF(orderJson);
                            //Delete local data once the server has confirmed the purchase.
                            saveLog("删除原有预存记录:" + orderJson.getOnlyCpOrderID());
                            // The order is deleted only after server confirmation. In every other
                            // path it stays stored for handleExamineIsNeedReplacementOrder.
                            OrderStore.getInstance().removeOrder(orderJson.getOnlyCpOrderID());
                        }
                    } else {
                        pResult.setErrorInfo(mActivity.getString(R.string.yr_sdk_net_server_receives_the_failure));
                        pResult.setPayStatus(GameSDKPayListener.PayStatus.FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else { //foolproof measures
                pResult.setErrorInfo(mActivity.getString(R.string.yr_sdk_net_server_receives_the_failure));
                pResult.setPayStatus(GameSDKPayListener.PayStatus.FAILURE);

                // The order is kept on purpose so the next replacement check can submit it again.
                if (orderJson != null) {
                    SDKLoggerUtil.getLogger().e("服务器接收异常,有" + onlyCpOrderID + "的订单信息 ，不做任何处理，等初始化进入检索时向服务器进行验证");
                }
            }
            // The listener is told the result on success and failure alike. It is never called if
            // none was passed to initPurchaseData.
            if (payListener != null) {
                //Complete the last step of charging and open the paymentlistener.
                payListener.onPay(pResult);
            }
        } else if (REQ_REPLACEMENT_ORDER.equals(requestInfo[0])) {
            String onlyCpOrderID = requestInfo[1]; //Through the publicly oriented generated ID to find the original credential
            OrderJson orderJson = OrderStore.getInstance().findOrder(onlyCpOrderID);
            if (ResponseChecker.handleResponse(content, status, msg)) {
                saveLog("补单成功");
                // A missing local order still counts as success, but no AF event is sent and
                // nothing is removed.
                if (orderJson != null) {
                    //AF production + upload data progress
                    GoogleOrderUtils.payEventToAF(orderJson);

                    saveLog("补单成功删除补单数据:" + orderJson.getOnlyCpOrderID());
                    OrderStore.getInstance().removeOrder(orderJson.getOnlyCpOrderID());
                }
            } else {
                saveLog("补单失败");
            }
            // This clears the guard on success and on failure, so the next check can run again.
            isExamine = false;
        }
    }

    /**
     * 处理onActivityResult结果。
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requests RC_REQUEST and SUBS_REQUEST are expected to be consumed by the helper.
        // Other results fall through unlogged.
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            saveInfoLog("onActivityResult结果已被IABUtil处理.");
        }
    }


    /**
     * Releases the billing helper; call from the activity's onDestroy () method
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        // After this, buy() does nothing until initPurchaseData creates a new helper.
        mHelper = null;
    }

    /**
     * Determines whether the current device supports payment.
     * @return
     */
    public boolean canMakePayMent() {
        return iap_is_ok;
    }

    /**
     * Check if the payment is possible
     * @return true Representation will not continue to execute payment action subsequently
     */
    private boolean checkCanPayment() {
        if (!canMakePayMent()) {
            SDKLoggerUtil.getLogger().e("pay init is fail ,not launch pay view");
            saveLog("iap_is_not_ok");
            Toast.makeText(mActivity, "Google Play init failed,You can't pay now,Make sure your " +
                    "area support Google Play or restart game again!", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /*
     *  Logger
     */
    public void log(String message) {
        Log.e(TAG, message);
    }

    public void saveLog(String message) {
        SDKLoggerUtil.getLogger().e(TAG, message);
    }

    public void saveInfoLog(String message) {
        SDKLoggerUtil.getLogger().i(TAG, message);
    }

}
