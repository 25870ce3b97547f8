/*
 * Turns a request error code and message into a localized string from the SDK resources, read
 * through the application context from ContextUtil. Codes -1 and 0 are told apart by the exception
 * text in msg. Codes not handled by the switch yield null, so callers must handle that case.
 */
package app.request;

import com.yr.gamesdk.R;
import com.yr.gamesdk.utils.ContextUtil;

/**
 * 请求返回错误时，输出异常文案处理
 */
public class NetErrorMessages {

    /**
     * 获取对应的错误异常文案
     *
     * @param code 错误异常code
     * @param msg 错误异常信息
     * @return 错误异常文案
     */
    public static String getErrorMessage(int code, String msg) {
        String errorMsg = null;
        switch (code) {
            case 502:
                errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_without_links);
                break;
            case -1:
            case 0:
                // The null check has to come first, because startsWith or contains on a null msg
                // would throw.
                if (msg == null) {
                    errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_networkbusy);
                } else if (msg.startsWith("java.net.ConnectException:")) {
                    errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_networkbusy);
                } else if (msg.startsWith("java.lang.IllegalArgumentException:")) {
                    errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_paramerror);
                } else if (msg.contains("timed out")) {
                    errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_network_delay);
                } else {
                    errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_busy);
                }
                break;
            case 400:
            case 403:
            case 404:
            case 500:
                errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_busy);
                break;
        }

        return errorMsg;
    }

}
