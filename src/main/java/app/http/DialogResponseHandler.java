/*
 * Turns HTTP callbacks into one HttpResultListener call and manages a loading dialog. The
 * constructor copies what it needs from a NetRequest: the dialog (held weakly), the flags, the
 * activity and the request details. onStart shows the dialog while the activity is still live, and
 * onFailure, onError and onFinish dismiss it. A non-empty success body is logged and passed on
 * with code -1. Failures pass null content with the error code and message, and every listener
 * call hands over the request's flags unchanged.
 */
package app.http;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

import gamesdk.callback.HttpResultCallback;
import gamesdk.callback.HttpResultListener;
import gamesdk.pair.RequestParams;

public class DialogResponseHandler extends HttpResultCallback {
    RequestParams requestParams;
    /**
     * Held weakly so this handler does not keep the dialog alive; get() can return null at any
     * point.
     */
    private WeakReference<Dialog> dialogRef;
    private HttpResultListener listener;
    private String url;
    private String[] flags;
    private boolean showDialog;
    private String method;
    private String listenerName;
    private String gotoActName;
    private final Activity activity;

    /**
     * listener must be non-null, because getClass() is called on it here.
     */
    public DialogResponseHandler(NetRequest request, String gotoActName, HttpResultListener listener, String url) {
        this.dialogRef = new WeakReference<Dialog>(request.getLoadingDialog());
        this.listener = listener;
        this.flags = request.getFlags();
        this.url = url;
        showDialog = NetRequest.isLoggingEnabled() && request.isCancelable();
        method = request.getRequestKey();
        requestParams = request.getParams();
        listenerName = listener.getClass().getName();
        this.gotoActName = gotoActName;
        activity = request.getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (dialogRef.get() != null) {
            // Showing a dialog for a finishing activity fails because its window is going away, so
            // the show is skipped in that case.
            if (activity != null && !activity.isFinishing()) {
                dialogRef.get().show();
            }
        } else {
            if (dialogRef.get() != null) {
                if (dialogRef.get().isShowing()) {
                    dialogRef.get().dismiss();
                }
            }
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void onSuccessBytes(byte[] bytes) {
        super.onSuccessBytes(bytes);
    }

    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        // A null or empty body produces no log and no listener call, so the caller gets nothing
        // back for that response.
        if (!TextUtils.isEmpty(content)) {
            // flags must hold at least one element, because its first entry tags the log.
            SDKLoggerUtil.getLogger().printJson("net-success-flag:" + flags[0], content);
            if (listener != null) {
                listener.onHttpResult(content, -1,flags,null);
            }
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg, String content) {
        super.onFailure(errorNo, strMsg, content);
        // The dialog is closed before the listener runs, and onFinish closes it again; a second
        // dismiss on an already closed Dialog does nothing.
        dismissDialog();
        SDKLoggerUtil.getLogger().e("netnet-onFailure-flag:" + flags[0], content);
        if (listener != null) {
            listener.onHttpResult(null,errorNo,flags,strMsg);
        }
    }

    @Override
    public void onError(int errorCode, String err) {
        super.onError(errorCode, err);
        dismissDialog();
        SDKLoggerUtil.getLogger().e("request onFailure-flag:" + flags[0]);
        if (listener != null) {
            listener.onHttpResult(null,errorCode,flags,err);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        dismissDialog();
    }

    private void dismissDialog(){
        if (dialogRef.get() != null) {
            SDKLoggerUtil.getLogger().e("begin close http dialog");
            dialogRef.get().dismiss();
        }
    }

    @Override
    public void onUploaded(Map<String, String> responseHeaders, Bitmap info) {
        super.onUploaded(responseHeaders, info);
    }
}
