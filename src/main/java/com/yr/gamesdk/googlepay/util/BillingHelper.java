/*
 * Talks to the Google Play in-app billing service (API version 3) through a bound AIDL interface:
 * startSetup binds the service and checks support for one-time items and subscriptions, and
 * purchases, inventory queries and consumes are refused until that check has succeeded. A purchase
 * takes two steps: launchPurchaseFlow records the request code, listener and item type, and
 * handleActivityResult later matches the activity result against them, verifies the RSA signature
 * and builds a Purchase. Inventory queries and consumes run on background threads and report back
 * on the main thread. dispose unbinds the service and drops callbacks that are still queued.
 */
package com.yr.gamesdk.googlepay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Google Play 应用内结算（v3）辅助类：绑定商店服务、查询库存、发起购买、校验签名、消耗商品。
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";
    /**
     * Passed as the first argument of every service call, so each request asks for version 3
     * behaviour.
     */
    private static final int API_VERSION = 3;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes are produced by this helper itself, which keeps them apart from the
     * zero-or-positive codes the service returns in RESPONSE_CODE.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Bundle keys shared by getResponseCode and handleActivityResult; the purchase-data and
     * signature keys are also the names of the activity result's string extras.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * The setup listener runs on whichever thread delivers the connection callback or calls
     * startSetup, and the purchase listener runs on the thread that calls launchPurchaseFlow or
     * handleActivityResult. Only the inventory and consume listeners are always posted to the main
     * thread.
     */
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(BillingResult result); }
    public interface OnQueryInventoryFinishedListener { void onQueryInventoryFinished(BillingResult result, PurchaseInventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(BillingResult result, Purchase info); }
    /**
     * The argument order here is purchase first, then result, which is the reverse of the other
     * listeners.
     */
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, BillingResult result); }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Main-looper handler used by postToMain to deliver the callbacks of background work.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of background operations started by runAsync that have not finished yet;
     * isAsyncInProgress reads it together with mRequestCode.
     */
    private final AtomicInteger mAsyncOps = new AtomicInteger();
    private boolean mDebugLog = false;
    /**
     * Volatile because the worker threads read these flags and the service reference while the
     * main thread may change them.
     */
    private volatile boolean mSetupDone = false;
    private volatile boolean mDisposed = false;
    /**
     * Set only during setup; it decides whether queryInventory also asks for subscriptions.
     */
    private boolean mSubscriptionsSupported = false;
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    // 进行中的购买流程
    private int mRequestCode = -1;
    /**
     * Item type of the pending purchase; handleActivityResult copies it into the Purchase. While
     * mRequestCode is -1, no purchase is pending.
     */
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Keeps the application context when one exists and otherwise the context passed in. If the
     * key is empty, verifyPurchase rejects every purchase.
     */
    public BillingHelper(Context ctx, String base64PublicKey) {
        Context app = ctx.getApplicationContext();
        mContext = app != null ? app : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    public boolean isSetupDone() { return mSetupDone; }

    /**
     * True while background work is running or while a purchase is waiting for its activity
     * result.
     */
    public boolean isAsyncInProgress() { return mAsyncOps.get() > 0 || mRequestCode != -1; }

    public IInAppBillingService getBillingService() { return mService; }

    /**
     * May be called only once before setup completes. The listener receives exactly one result:
     * from onServiceConnected, or straight away on the calling thread if binding fails.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // If dispose ran before the connection arrived, the listener is never called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                BillingResult result;
                if (mService == null) {
                    result = new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        String pkg = mContext.getPackageName();
                        int response = mService.isBillingSupported(API_VERSION, pkg, ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            // If subscriptions are not supported, they are simply left off and
                            // setup still succeeds. A RemoteException here leaves mSetupDone false
                            // and reports a remote-exception result.
                            mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, pkg, ITEM_TYPE_SUBS) == 0;
                            mSetupDone = true;
                            result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                        } else {
                            result = new BillingResult(response, "Error checking for billing v3 support.");
                        }
                    } catch (RemoteException e) {
                        result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                if (listener != null) listener.onIabSetupFinished(result);
            }
        };
        // The intent names the store package explicitly, because Android requires an explicit
        // intent to bind a service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boolean bound = false;
        try {
            // A runtime exception from binding is logged and then handled the same way as a false
            // return.
            bound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            SDKLoggerUtil.getLogger().e(TAG, "bindService failed: " + e);
        }
        if (!bound && listener != null) {
            listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * The mDisposed flag makes a late onServiceConnected return early and stops postToMain from
     * running callbacks that are still queued. Unbinding a connection that never bound throws
     * IllegalArgumentException, which is caught.
     */
    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException ignored) {  // 未绑定成功
            }
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
        mRequestCode = -1;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, developerPayload);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String developerPayload) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, developerPayload);
    }

    /**
     * Copies mService into a local first, so a disconnect during the call cannot null it halfway
     * through. A non-zero service response is passed through unchanged; for example, a response of
     * 5 becomes a failure with code 5. A zero response that carries no BUY_INTENT becomes
     * IABHELPER_BAD_RESPONSE.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String developerPayload) {
        IInAppBillingService service = mService;
        BillingResult failure;
        if (!mSetupDone || service == null) {
            failure = new BillingResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        } else {
            try {
                logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
                Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, developerPayload);
                int response = getResponseCode(buyIntentBundle);
                PendingIntent pendingIntent = response == 0 ? buyIntentBundle.getParcelable("BUY_INTENT") : null;
                if (pendingIntent == null) {
                    failure = new BillingResult(response != 0 ? response : IABHELPER_BAD_RESPONSE, "Unable to buy item");
                } else {
                    // The pending state must be recorded before the buy screen starts, because
                    // handleActivityResult uses mRequestCode to recognise the answer.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    mPurchasingItemType = itemType;
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            } catch (IntentSender.SendIntentException e) {
                // Clears the pending state, so isAsyncInProgress turns false again and a later
                // result with this code is not claimed.
                mRequestCode = -1;
                mPurchaseListener = null;
                failure = new BillingResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            } catch (RemoteException e) {
                failure = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
            }
        }
        // Every failure path ends here: the error is logged and the listener is called on the
        // caller's thread with a null purchase.
        SDKLoggerUtil.getLogger().e(TAG, "In-app billing error: " + failure);
        if (listener != null) listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Returns false when no purchase is pending or when the request code belongs to someone else,
     * so the caller can route that result elsewhere. The pending state is cleared before the
     * listener runs, so a new purchase started from inside the listener is not wiped out.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mRequestCode == -1 || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        String itemType = mPurchasingItemType;
        mRequestCode = -1;
        mPurchaseListener = null;

        BillingResult result;
        Purchase purchase = null;
        // A result with no RESPONSE_CODE extra counts as OK.
        int responseCode = data == null ? 0 : getResponseCode(data.getExtras());
        // The checks run in this order: cancel or missing data, a non-OK activity result, a non-OK
        // response code, missing extras, the signature, then JSON parsing. For example, RESULT_OK
        // together with RESPONSE_CODE 1 produces code 1 and "Problem purchasing item."
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            result = new BillingResult(IABHELPER_USER_CANCELLED, "User canceled");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            result = new BillingResult(responseCode, "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            if (purchaseData == null || dataSignature == null) {
                result = new BillingResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                result = new BillingResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
            } else {
                try {
                    purchase = new Purchase(itemType, purchaseData, dataSignature);
                    result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new BillingResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * The query runs off the main thread, and its outcome is posted back to the main thread. On
     * failure, the inventory passed to the listener is null and the result is the one carried by
     * the IabException.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final OnQueryInventoryFinishedListener listener) {
        runAsync(() -> {
            BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            PurchaseInventory inv = null;
            try {
                inv = queryInventory(querySkuDetails);
            } catch (IabException e) {
                result = e.getResult();
            }
            final BillingResult r = result;
            final PurchaseInventory i = inv;
            postToMain(() -> {
                if (listener != null) listener.onQueryInventoryFinished(r, i);
            });
        });
    }

    /**
     * A null purchase is allowed here; consume turns it into an IABHELPER_MISSING_TOKEN result,
     * which is then posted to the listener.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        runAsync(() -> {
            final BillingResult r = consume(purchase);
            postToMain(() -> {
                if (listener != null) listener.onConsumeFinished(purchase, r);
            });
        });
    }

    /**
     * One-time items are always queried and subscriptions only when setup found them supported.
     * For each type, owned purchases are fetched first and then, if requested, the details of
     * those owned SKUs; the first non-OK code aborts the query through an IabException.
     */
    private PurchaseInventory queryInventory(boolean querySkuDetails) throws IabException {
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null) throw new IabException(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        PurchaseInventory inv = new PurchaseInventory();
        try {
            String[] types = mSubscriptionsSupported
                    ? new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS} : new String[]{ITEM_TYPE_INAPP};
            for (String type : types) {
                int r = queryPurchases(service, inv, type);
                if (r != BILLING_RESPONSE_RESULT_OK) throw new IabException(r, "Error refreshing inventory (querying owned items).");
                if (querySkuDetails) {
                    r = querySkuDetails(service, inv, type);
                    if (r != BILLING_RESPONSE_RESULT_OK) throw new IabException(r, "Error refreshing inventory (querying prices of items).");
                }
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    /**
     * Keeps fetching pages while the service returns a non-empty continuation token. Signatures
     * are matched to purchase data by index. An entry whose signature is missing or fails
     * verification is logged and skipped instead of failing the query.
     */
    private int queryPurchases(IInAppBillingService service, PurchaseInventory inv, String itemType)
            throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                String signature = i < signatures.size() ? signatures.get(i) : null;
                if (verifyPurchase(mSignatureBase64, data.get(i), signature)) {
                    inv.addPurchase(new Purchase(itemType, data.get(i), signature));
                } else {
                    SDKLoggerUtil.getLogger().e(TAG, "Purchase signature verification FAILED, not adding item: " + data.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Details are requested only for SKUs already present in the inventory. With none, it returns
     * OK without calling the service.
     */
    private int querySkuDetails(IInAppBillingService service, PurchaseInventory inv, String itemType)
            throws RemoteException, JSONException {
        ArrayList<String> skus = new ArrayList<>(inv.getOwnedSkusByType(itemType));
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        // Without DETAILS_LIST, the service's own error code is returned, or
        // IABHELPER_BAD_RESPONSE when that code claims success.
        if (list == null) {
            int response = getResponseCode(details);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : list) inv.addSkuDetails(new SkuDetails(json));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Runs on a worker thread through consumeAsync. A null purchase or an empty token gives
     * IABHELPER_MISSING_TOKEN, and a null purchase shows up as "null" in the message.
     */
    private BillingResult consume(Purchase purchase) {
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null) return new BillingResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
            return new BillingResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token: " + purchase);
        }
        try {
            int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            return response == BILLING_RESPONSE_RESULT_OK
                    ? new BillingResult(response, "Successful consume of sku " + purchase.getSku())
                    : new BillingResult(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /** 在后台线程执行；回调先投递到主线程，之后才结束“进行中”状态。 */
    private void runAsync(final Runnable work) {
        // The counter is raised before the thread starts, so isAsyncInProgress already reports
        // true when runAsync returns.
        mAsyncOps.incrementAndGet();
        new Thread(() -> {
            try {
                work.run();
            } finally {
                mAsyncOps.decrementAndGet();
            }
        }, "billing-helper").start();
    }

    private void postToMain(final Runnable callback) {
        mMainHandler.post(() -> {
            // The disposed flag is checked when the callback runs, not when it is posted, so
            // callbacks queued before dispose are dropped too.
            if (!mDisposed) callback.run();
        });
    }

    /**
     * A null bundle or a missing key gives 0. Any Number, such as an Integer or a Long, is
     * narrowed to int, and a value of any other type gives IABHELPER_BAD_RESPONSE.
     */
    private static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);  // 缺省视为成功
        return o == null ? BILLING_RESPONSE_RESULT_OK : o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /** SHA1withRSA 校验：公钥为 base64 的 X.509 RSA 公钥，签名为 base64。 */
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key, empty data or empty signature counts as an unverified purchase.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            SDKLoggerUtil.getLogger().e(TAG, "Signature verification error: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) SDKLoggerUtil.getLogger().d(TAG, msg);
    }
}
