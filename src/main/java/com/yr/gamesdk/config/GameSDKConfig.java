/*
 * Holds the SDK's process-wide configuration as a lazily created singleton: app credentials,
 * server address, channel, package name and a Base64-encoded device advertising id. The
 * constructor reads the package name and a channel from the application's manifest meta-data.
 * requestAdvertisingID obtains an id, either on a background thread or from the Android ID.
 * setAdvertisingId then stores the id in memory and in UserPrefs. It also posts
 * YRGameSDKManager.correctionSDK to the main thread, so that step runs only after an id is known.
 */
package com.yr.gamesdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.UniqueIdentifierUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.NetworkAddressUtil;

import storage.UserPrefs;

public class GameSDKConfig {

    public static final String LINE_APP_URL = "https://sdk.sample-host.example/sdk";

    public static final String TEST_APP_URL = "http://203.0.113.10:9000/sdk";

    public static final String TEST_APP_URL_JY = "http://203.0.113.11:9000/sdk";

    public static final String LINE_UPLOAD_LOGGER_URL = "http://sdklog.sample-host.example:12701";

    public static final int TOP_UP_HELP_REQUEST_CODE = 1000;
    public static final int TOP_UP_HELP_RESULT_CODE = 10011;
    public static final String TOP_UP_HELP_RESULT_DATA_KEY = "payResultJson";

    private static final String MetaDataPrefix = "yr-";

    /**
     * volatile makes the double-checked locking in getInstance work, so no other thread sees a
     * partly constructed instance.
     */
    private static volatile GameSDKConfig instance;

    /**
     * Set to the package name in the constructor, so the empty default is only seen if a setter
     * clears it.
     */
    private String appLoadPacket = "";

    private Context mContext;

    private String fbApplicationId;

    private String appKey;

    private String appId;

    private String channelId;

    private Handler mHandler;

    /**
     * In-memory copy of the encoded id; getAdvertisingId falls back to UserPrefs while this is
     * empty, so a value stored in an earlier run is still found.
     */
    private String advertisingId = "";

    private String mailingAddress;

    private GameSDKConfig() {
        // Bound to the main looper, so correctionSDK runs on the main thread even when the id
        // arrives from the worker thread.
        mHandler = new Handler(Looper.getMainLooper());
        // ContextUtil must already return a non-null application context before the first
        // getInstance call, because getPackageName is called on it directly.
        mContext = ContextUtil.getApplicationContext();
        appLoadPacket = mContext.getPackageName();
        // May be null when the meta-data key is absent; getChannelId turns null into "".
        channelId = getAppMetaData("UMENG_CHANNEL");
    }

    public static GameSDKConfig getInstance() {
        if (instance == null) {
            synchronized (GameSDKConfig.class) {
                if (instance == null) {
                    instance = new GameSDKConfig();
                }
            }
        }
        return instance;
    }

    /**
     * If an id is already known, the server init step is posted at once. Otherwise an id is
     * produced first, and setAdvertisingId triggers that step.
     */
    public void requestAdvertisingID() {
        if (Utility.isNullOrEmpty(getAdvertisingId())) {
            // The advertising-id lookup is tried only when both packages are present; otherwise
            // the Android ID is used.
            if (UniqueIdentifierUtil.checkPackageApp("com.android.vending") &&
                    UniqueIdentifierUtil.checkPackageApp("com.google.android.gms")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String adId = UniqueIdentifierUtil.getAdvertisingId();
                            // An empty result stores nothing and posts no init step.
                            if (!TextUtils.isEmpty(adId)) {
                                // Base64.DEFAULT appends a newline, so a 36-character id becomes
                                // 48 characters plus "\n". trim and replace leave a single
                                // unbroken line.
                                String encryptText = new String(Base64.encode(adId.getBytes(), Base64.DEFAULT));
                                if (encryptText.contains("\n")) {
                                    encryptText = encryptText.trim().replace("\n", "");

                                }
                                setAdvertisingId(encryptText);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure of the lookup falls back to the Android ID, so init can
                            // still be posted.
                            setAndroidIdAsAdvertisingId();
                        }
                    }
                }).start();
            } else {
                setAndroidIdAsAdvertisingId();
            }
        } else {
            requestServerInitSDK();
        }

    }

    /**
     * If the Android ID is empty, nothing is stored and correctionSDK is not posted.
     */
    private void setAndroidIdAsAdvertisingId() {
        String androidID = UniqueIdentifierUtil.getAndroidID();
        if (!TextUtils.isEmpty(androidID)) {
            String encryptText = new String(Base64.encode(androidID.getBytes(), Base64.DEFAULT));
            if (encryptText.contains("\n")) {
                encryptText = encryptText.trim().replace("\n", "");
            }
            setAdvertisingId(encryptText);
        }
    }

    /**
     * Every call posts another correctionSDK, so calling this twice runs it twice.
     */
    public void setAdvertisingId(String publicValue) {
        advertisingId = publicValue;
        UserPrefs.setAdvertisingId(publicValue);
        requestServerInitSDK();
    }

    private void requestServerInitSDK(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                YRGameSDKManager.getInstance().correctionSDK();
            }
        });

    }

    /**
     * Never returns null: the in-memory value is checked first, then the persisted one, then "" is
     * returned.
     */
    public String getAdvertisingId() {
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        } else {
            if (!TextUtils.isEmpty(UserPrefs.getAdvertisingId())) {
                return UserPrefs.getAdvertisingId();
            } else {
                return "";
            }
        }
    }

    /**
     * Four-argument form lets the caller choose the server address; the three-argument form below
     * uses LINE_APP_URL.
     */
    public void init(String appId, String appKey, String mailingAddress, String fbApplicationId) {
        this.appId = appId;
        this.appKey = appKey;
        this.mailingAddress = mailingAddress;
        this.fbApplicationId = fbApplicationId;
    }

    public void init(String appId, String appKey, String fbApplicationId) {
        this.appId = appId;
        this.appKey = appKey;
        this.mailingAddress = GameSDKConfig.LINE_APP_URL;
        this.fbApplicationId = fbApplicationId;
    }

    public String getFbApplicationId() {
        return fbApplicationId;
    }

    public void setFbApplicationId(String fbApplicationId) {
        this.fbApplicationId = fbApplicationId;
    }

    public String getAppLoadPacket() {
        return appLoadPacket;
    }

    public void setAppLoadPacket(String appLoadPacket) {
        this.appLoadPacket = appLoadPacket;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannelId() {
        // Maps both null and "" to "", so callers can concatenate it without a null check.
        return TextUtils.isEmpty(channelId) ? "" : channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Prepends the prefix, so key "x" reads the meta-data entry "yr-x".
     */
    private String getYRParam(String key){
        return getAppMetaData(MetaDataPrefix + key);
    }

    public String getAppMetaData(String key) {
        // Returns null when there is no context, the key is empty, there is no meta-data bundle,
        // or the package lookup throws.
        if (mContext == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString returns null when the entry is missing or is not stored
                        // as a String, for example a numeric meta-data value.
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resultData;
    }

    public String getMailingAddress() {
        // An empty or unset address falls back to LINE_APP_URL, so callers always get a usable
        // base URL.
        if (Utility.isNullOrEmpty(mailingAddress)) {
            return GameSDKConfig.LINE_APP_URL;
        }
        return mailingAddress;
    }

    public void setMailingAddress(String mailingAddress) {
        this.mailingAddress = mailingAddress;
    }

    public static String getHostIP() {
        // Static, so it can be called without creating the singleton or touching the context.
        return NetworkAddressUtil.getLocalIpAddress();
    }

    public enum ActivityResultType {
        FACEBOOK,
        GooglePay
    }

}
