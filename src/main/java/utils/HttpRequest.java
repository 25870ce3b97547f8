/*
 * Sends a tracking report to a logging server. trackEventRequestSDKServer builds a parameter map
 * from the configured app id, the device id, a fixed type and the update result, signs it, and
 * passes it to requestTrack. requestTrack posts the map on a new background thread, so the caller
 * returns at once. The outcome is only logged and is never reported back to the caller.
 */
package utils;

import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.utils.UniqueIdentifierUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import http.HttpCallback;
import http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private static final String LOG_URL = "http://tracker.example:12701/log/gamelog";


    public static void trackEventRequestSDKServer(int updateResult) {
        SDKLoggerUtil.getLogger().i("start request sdk server tracking ..");
        String deviceId = UniqueIdentifierUtil.getId();
        // An empty device id stops the report with an exception thrown to the caller, before any
        // thread is started.
        if (Utility.isNullOrEmpty(deviceId)) {
            throw new NullPointerException("DeviceId cannot be null or empty!");
        }
        SDKLoggerUtil.getLogger().i("current dev:" + deviceId);

        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("deviceId", deviceId);
        params.put("type", "1");
        params.put("updateResult", "" + updateResult);
        // The sign uses the same type and updateResult strings as the map entries above, and
        // calSign joins them in its own fixed order.
        params.put("sign", calSign(GameSDKConfig.getInstance().getAppId(), deviceId, "1", "" + updateResult,
                "YOUR_CLIENT_REQUEST_KEY"));

        requestTrack(params);
    }

    private static void requestTrack(final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.post(LOG_URL, params, null, new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);

                        SDKLoggerUtil.getLogger().e("server tracking success result:" + result);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        SDKLoggerUtil.getLogger().e("server tracking failure");
                    }
                });
            }
        }).start();
    }

    /**
     * 签名算法
     * md5(appId,deviceId,type,updateResult,key)
     */
    private static String calSign(String appId, String deviceId, String type, String updateResult, String clientRequetsKey) {
        // Joins the values with commas in a fixed order, then hashes the joined string. For
        // example, appId "a", deviceId "d", type "1" and updateResult 0 give "a,d,1,0," followed
        // by the key.
        String hasString = appId + "," + deviceId + "," + type + "," + updateResult + "," + clientRequetsKey;

        return Utility.md5hash(hasString);
    }
}
