/*
 * Builds and sends SDK network requests through RequestSender, with chained setters for
 * parameters, flags, tag and a loading dialog. getJson and postJson wrap an HttpResultListener in
 * a DialogResponseHandler and pass it to getWithCallback or postWithCallback. Those sign the
 * parameters, check connectivity, and then either run a RequestSender.RequestBuilder or report
 * code 502 at once. The POST paths send the first flag as the body, in asynchronous mode, with a
 * timeout chosen by debug mode. The loading dialog and the sign and logging switches are static,
 * so every NetRequest shares them.
 */
package app.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yr.gamesdk.R;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.widget.LoadingDialog;

import gamesdk.callback.HttpResultCallback;
import gamesdk.callback.HttpResultListener;
import gamesdk.pair.RequestParams;
import app.request.DefaultRetryPolicy;
import app.request.RequestSender;

/**
 * 提供流程调用规范
 * <p/>
 * 结合RequestParams使用
 */
public class NetRequest {
    /**
     * Static, so only one loading dialog is held across all instances; showDialog and
     * showDialogWithTitle dismiss it before making a new one.
     */
    public static Dialog loadingDialog;
    private static final String TAG = NetRequest.class.getSimpleName();
    /**
     * Timeouts in milliseconds passed to DefaultRetryPolicy: 15,000 in release, and 300,000 (five
     * minutes) when YRGameSDKManager reports debug mode.
     */
    private static final int RELEASE_TIMEOUT = 15 * 1000;
    private static final int DEBUG_TIMEOUT = 5 * 60 * 1000;

    private RequestParams params = new RequestParams();
    /**
     * flags[0] supplies the POST body, so setFlags must be given at least one element before any
     * POST method, or getFlags()[0] throws.
     */
    private String[] flags;
    private boolean cancelable = true;
    private Activity activity;
    /**
     * On the first getJson, postJson or postJsonWithParams call this defaults to the listener. If
     * it is still null at send time, the URL is used as the tag instead.
     */
    private Object requestTag;
    private String requestKey;

    /**
     * Global switch read by signParams; while true, a sign entry is added before each GET or POST
     * built here.
     */
    private static boolean signEnabled = true;
    private static boolean loggingEnabled = true;

    public static NetRequest create() {
        return new NetRequest();
    }

    public static boolean isSignEnabled() {
        return signEnabled;
    }

    public static void setSignEnabled(boolean signEnabled) {
        NetRequest.signEnabled = signEnabled;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setLoggingEnabled(boolean loggingEnabled) {
        NetRequest.loggingEnabled = loggingEnabled;
    }

    public String[] getFlags() {
        return flags;
    }

    public RequestParams getParams() {
        return params;
    }

    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    public NetRequest setFlags(String... flags) {
        this.flags = flags;
        return this;
    }

    public NetRequest setParams(RequestParams params) {
        this.params = params;
        return this;
    }

    public NetRequest showDialogWithTitle(Activity context, String title, boolean cancelable) {
        dismissDialog();
        // The instanceof test also rejects null. A null activity therefore leaves no dialog and
        // leaves the activity field unchanged.
        if (context instanceof Activity && context != null) {
            this.activity = context;
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setTitle(title);
        }
        return this;
    }

    public NetRequest showDialog(Activity context, boolean cancelable) {
        dismissDialog();
        if (context instanceof Activity && context != null) {
            this.activity = context;
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(cancelable);
        }
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Safe to call repeatedly. It dismisses the dialog only if it is showing, then clears the
     * shared reference so getLoadingDialog returns null.
     */
    public static void dismissDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Replaces the shared dialog for every instance without dismissing the one it replaces.
     */
    public NetRequest setLoadingDialog(Dialog loadingDialog) {
        NetRequest.loadingDialog = loadingDialog;
        return this;
    }


    public NetRequest setTag(Object tag) {
        this.requestTag = tag;
        return this;
    }

    public void getJson(String url, HttpResultListener listener) {
        if (requestTag == null) {
            requestTag = listener;
        }
        // "get" and the URL are passed to the handler along with the caller's listener and this
        // request.
        DialogResponseHandler responseHandler = new DialogResponseHandler(this, "get", listener, url);
        getWithCallback(url, responseHandler);
    }


    public void postJson(String url, HttpResultListener listener) {
        if (requestTag == null) {
            requestTag = listener;
        }
        DialogResponseHandler responseHandler = new DialogResponseHandler(this, "post", listener, url);
        postWithCallback(url, responseHandler);
    }

    public void getWithCallback(String url,  HttpResultCallback handler) {
        final String finalUrl = url;
        final RequestParams requestParams = params;
        // Signing changes params in place, and requestParams refers to the same object, so the
        // sign entry travels with the request.
        signParams(params);
        updateParams(url, params);
        Object urlTag = url;
        // When offline, no request is built. The handler's onFailure runs at once on the calling
        // thread with code 502 and two resource messages.
        boolean isNetAvailable = isNetworkAvailable(ContextUtil.getApplicationContext());
        if (isNetAvailable) {
            // The GET builder sets no retry policy, mode or body, so RequestSender's own settings
            // apply.
            RequestSender.RequestBuilder builder = new RequestSender.RequestBuilder()
                    .setUrl(finalUrl)
                    .setParams(requestParams != null ? requestParams : new RequestParams())
                    .setTag(requestTag != null ? requestTag : urlTag)
                    .setListener(handler);
            builder.execute();
        } else{
            handler.onFailure(502, ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_without_links),
                    ContextUtil.getApplicationContext().getString(R.string.yr_sdk_network_without_links_intercept));
        }
    }

    public void postWithCallback(String url,  HttpResultCallback handler) {
        final String finalUrl = url;
        final RequestParams requestParams = params;
        signParams(params);
        updateParams(url, params);
        Object urlTag = url;
        boolean isNetAvailable = isNetworkAvailable(ContextUtil.getApplicationContext());
        if (isNetAvailable) {
            // Throws if flags is null or empty. A flag for which Utility.isNullOrEmpty is true is
            // sent as an empty body.
            String body = getFlags()[0];
            RequestSender.RequestBuilder builder = new RequestSender.RequestBuilder()
                    .setUrl(finalUrl)
                    .setRetryPolicy(new DefaultRetryPolicy(
                            YRGameSDKManager.isIsDebugModel() ? DEBUG_TIMEOUT : RELEASE_TIMEOUT,
                            0,
                            1.0F))
                    .setParams(requestParams != null ? requestParams : new RequestParams())
                    .setMode(RequestSender.RequestType.ASYNC)
                    .setBody(Utility.isNullOrEmpty(body) ? "" : body)
                    .setTag(requestTag != null ? requestTag : urlTag)
                    .setListener(handler);

            builder.execute();


        } else {
            handler.onFailure(502, ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_without_links),
                    ContextUtil.getApplicationContext().getString(R.string.yr_sdk_network_without_links_intercept));
        }

    }

    /**
     * @param url    请求地址
     * @param params 请求参数
     * @param listener 网络请求回调接口
     */
    public void postJsonWithParams(String url,RequestParams params,HttpResultListener listener) {
        // Uses the params argument as given. It neither signs it nor reads the instance params
        // field.
        final String finalUrl = url;
        if (requestTag == null) {
            requestTag = listener;
        }
        DialogResponseHandler responseHandler = new DialogResponseHandler(this, "post", listener, url);
        boolean isNetAvailable = isNetworkAvailable(ContextUtil.getApplicationContext());
        if (isNetAvailable) {
            String body = getFlags()[0];
            RequestSender.RequestBuilder builder = new RequestSender.RequestBuilder()
                    .setUrl(finalUrl)
                    .setRetryPolicy(new DefaultRetryPolicy(
                            YRGameSDKManager.isIsDebugModel() ? DEBUG_TIMEOUT : RELEASE_TIMEOUT,
                            0,
                            1.0F))
                    .setParams(params != null ? params : new RequestParams())
                    .setMode(RequestSender.RequestType.ASYNC)
                    .setBody(Utility.isNullOrEmpty(body) ? "" : body)
                    .setTag(requestTag != null ? requestTag : finalUrl)
                    .setListener(responseHandler);

            builder.execute();
        } else {
            responseHandler.onFailure(502, ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_without_links),
                    ContextUtil.getApplicationContext().getString(R.string.yr_sdk_network_without_links_intercept));
        }
    }

    /**
     * The sign is computed from params as passed and stored under the key "sign". Because the
     * reassignment below is local, the caller sees the entry only when it passed a non-null
     * object.
     */
    public static void signParams(RequestParams params) {
        if (signEnabled) {
            String sign = SignUtil.createSign(params);
            if (params == null) {
                params = new RequestParams();
            }
            params.put("sign", sign);
        }
    }

    public void updateParams(String url, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }
    }

    /**
     * Returns true only when ConnectivityManager reports an active network that is connected; no
     * active network counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = conn.getActiveNetworkInfo();
        return (!(info == null || !info.isConnected()));
    }


}
