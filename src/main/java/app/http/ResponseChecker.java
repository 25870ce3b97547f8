/*
 * Judges a raw server reply and tells the user about failures through short toasts. handleResponse
 * returns true only for a non-empty body that parses to a JSON object whose status field equals
 * "0"; every other outcome returns false, with the toast chosen by the point where it failed.
 */
package app.http;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.yr.gamesdk.R;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import app.request.NetErrorMessages;

public class ResponseChecker {
    public static final String statusKey = "status";
    public static final String successStatus = "0";
    public static final String msgKey = "msg";
    private static final String logTag = ResponseChecker.class.getSimpleName();

    /**
     * 处理返回结果
     */
    public static boolean handleResponse(String responseJson, int error, String message) {
        boolean success = false;
        if (!Utility.isNullOrEmpty(responseJson)) {
            JSONObject object = null;
            try {
                object = JSONObject.parseObject(responseJson);
            } catch (Exception e) {
                SDKLoggerUtil.getLogger().e(logTag, "Json解析异常");
            }
            // Reached both when parsing threw and when the parser returned null; either way the
            // user sees the generic network error string.
            if (object == null) {
                showToast(ContextUtil.getApplicationContext().getString(R.string.yr_sdk_neterror));
            } else {
                // A reply with no status key counts as a failure but shows nothing.
                if (object.containsKey(statusKey)) {
                    String status = object.getString(statusKey);
                    if (successStatus.equals(status)) {
                        success = true;
                    } else {
                        if (!Utility.isNullOrEmpty(status)) {
                            // For example a status of "5" is mapped through ErrorCodeUtil, and an
                            // empty mapping leaves that failure silent.
                            String errorMessage = ErrorCodeUtil.getErrorMessage(status);
                            if (!Utility.isNullOrEmpty(errorMessage)) {
                                showToast(errorMessage);
                            }
                        }
                    }
                }
            }
        } else {
            showToast(NetErrorMessages.getErrorMessage(error, message));
            SDKLoggerUtil.getLogger().e(logTag, "netnet-error:errorNo=" + error + "  errorMsg=" + message);
        }
        return success;
    }

    /**
     * 弹出
     */
    public static void showToast(String message) {
        // Android toasts need a thread with a Looper, usually the main thread.
        Toast.makeText(ContextUtil.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
