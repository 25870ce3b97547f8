/*
 * Signs request parameters by taking the MD5 of the parameter string without its first character,
 * joined by "||" to the configured app key. An empty parameter string gives an empty signature.
 */
package app.http;

import android.text.TextUtils;

import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.utils.Utility;

import gamesdk.pair.RequestParams;

/**
 * 生成签名
 *
 */
class SignUtil {
    private static final String TAG = SignUtil.class.getSimpleName();

    public static String createSign(RequestParams params) {
        if (params == null)
            params = new RequestParams();
        StringBuilder str = params.getParamString();
        if (!TextUtils.isEmpty(str)) {
            return Utility.md5hash(str.toString().substring(1) + "||" + GameSDKConfig.getInstance().getAppKey());
        }
        return "";
    }

}
