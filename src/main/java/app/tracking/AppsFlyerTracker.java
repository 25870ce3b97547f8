/*
 * Wraps the AppsFlyer SDK in a lazily created singleton. init registers a conversion listener,
 * starts tracking with the application context, and turns SDK debug logging on or off from the
 * game SDK manager's debug flag. The listener logs every attribute it receives. For install
 * conversion data it also formats five fields into the static installInfo text, which is filled at
 * most once while the class stays loaded.
 */
package app.tracking;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.util.Map;

/**
 * AppsFlyer SDK 跟踪
 */
public class AppsFlyerTracker {

    /**
     * volatile makes the instance written inside the synchronized block fully visible to threads
     * that read it on the unlocked first check.
     */
    private static volatile AppsFlyerTracker instance = null;

    /**
     * 获取接口的单例
     */
    public static AppsFlyerTracker getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AppsFlyerTracker.class) {
                if (instance == null) {
                    instance = new AppsFlyerTracker();
                }
            }
        }
        return instance;
    }

    public void init() {
        // conversionListener is a field initializer, so it is already set by the time any caller
        // reaches init through getInstance.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, ContextUtil.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(ContextUtil.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        SDKLoggerUtil.getLogger().i("******* AppsFlyerLib init is OK *******");

        // Show AppsFlyer's debug messages in debug mode
        AppsFlyerLib.getInstance().setDebugLog(YRGameSDKManager.isIsDebugModel());
    }

    /**
     * AppsFlyer 返回的安装数据
     */
    public static String installInfo = "";
    /**
     * This counter guards collectInstallInfo so that only its first call appends to installInfo.
     * Both fields are static and updated without locking.
     */
    public static int installInfoCount = 0;
    /**
     * 监听器，用来获取安装数据，在应用安装时触发到回调
     */
    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            for (String attrName : conversionData.keySet()) {
                Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            // Only install conversion data is collected; app-open attribution data is logged and
            // nothing more.
            collectInstallInfo(conversionData);
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
            Log.d("AppsFlyer_4.8.15", "error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            for (String attrName : attributionData.keySet()) {
                Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + attributionData.get(attrName));
            }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("AppsFlyer_4.8.15", "error onAttributionFailure : " + errorMessage);
        }
    };

    public static void collectInstallInfo(Map<String, String> conversionData) {
        // Later calls do nothing. A key missing from the map gives null from get with the usual
        // Map implementations, and concatenation writes it as the text null.
        if (installInfoCount == 0) {
            String af_status = conversionData.get("af_status");
            String media_source = conversionData.get("media_source");
            String install_time = conversionData.get("install_time"); //应用安装时间
            String click_time = conversionData.get("click_time"); //广告点击时间
            String is_first_launch = conversionData.get("is_first_launch");

            // Each field becomes one labelled line; for example, an af_status value of abc becomes
            // "Install Type: abc" followed by a newline.
            af_status = "Install Type: " + af_status + "\n";
            media_source = "Media Source: " + media_source + "\n";
            install_time = "Install Time(GMT): " + install_time + "\n";
            click_time = "Click Time(GMT): " + click_time + "\n";
            is_first_launch = "Is First Launch: " + is_first_launch + "\n";
            // installInfo starts empty, so after the first call it holds these five lines in this
            // fixed order.
            installInfo += af_status + media_source + install_time + click_time + is_first_launch;

            installInfoCount++;
        }
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain the tracker.
     */
    private AppsFlyerTracker() {
    }

}
