/*
 * Gathers device identifiers and launches other apps. It can return the advertising ID from
 * AdvertisingIdClient, a random UUID, ANDROID_ID, or the advertising ID cached in GameSDKConfig.
 * checkPackageApp scans the installed packages and drives both the Google Play services check and
 * the top-up flow. That flow either opens the helper app's activity for a result or sends the user
 * to the helper's Play Store page.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.yr.gamesdk.bean.JumpTopUpModel;
import com.yr.gamesdk.config.GameSDKConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * unique identifier
 */
public class UniqueIdentifierUtil {

    public static final String PAK_GOOGLE_PLAY = "com.android.vending";
    public static final String PAK_GOOGLE_PLAY_SERVICE = "com.google.android.gms";

    /**
     * Returns an empty string when Google Play services is not installed. Otherwise it runs the
     * blocking AdvertisingIdClient query, so it must not run on the main thread, and that query's
     * exceptions reach the caller.
     */
    public static String getAdvertisingId() throws Exception {
        String advertisingId = "";
        boolean isLimitTrack = false;

        if (checkPackageApp(PAK_GOOGLE_PLAY_SERVICE)) {
            AdvertisingIdClient.AdvertisingIdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo();
            advertisingId = adInfo.getAdvertisingId();
            isLimitTrack = adInfo.getLimitAdTracking();
        }
        return advertisingId;
    }

    /**
     * 取得設備唯一標識 - GUID
     *
     * @return 設備唯一識別碼
     */
    public static String getGUID() {
        // Gives a new random value on every call and nothing stores it, so repeated calls return
        // different strings.
        return UUID.randomUUID().toString();
    }

    /**
     * 取得設備唯一標識 - ANDROID_ID
     *
     * @return 設備唯一識別碼
     */
    public static String getAndroidID() {
        return Settings.Secure.getString(
                ContextUtil.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 設備是否已安裝某款應用程式
     *
     * @param pkgName 應用程式包名
     * @return true有安裝；false无安裝
     */
    public static boolean checkPackageApp(String pkgName) {
        // Lists every installed package and copies the names before the lookup; a null list is
        // treated as empty, so the result is false.
        List<PackageInfo> packageInfoList = ContextUtil.getApplicationContext().getPackageManager().getInstalledPackages(0);
        List<String> packageList = new ArrayList<String>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packageName = packageInfoList.get(i).packageName;
                packageList.add(packageName);
            }
        }
        if (packageList.contains(pkgName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 未安裝應用程式，引導至Google Play下載
     *
     * @param pkgName 應用程式包名
     */
    public static void promptedToInstall(Activity activity, String pkgName) {
        // The Play Store handles the market scheme when it is present. When no activity matches,
        // the exception is only printed and nothing is shown.
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取唯一设备ID
     *
     * @return 优先返回谷歌AdID，如未绑定谷歌服务，返回空字符串
     */
    public static String getId() {
        // Reads only the value already stored in GameSDKConfig and never queries Google Play
        // services; a null or empty value becomes an empty string.
        String id = GameSDKConfig.getInstance().getAdvertisingId();
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        return id;
    }

    /**
     * 跳转代付Activity
     *
     * @param activity  本SDK当前的Activity实例
     * @param payConfig 支付所需参数模型
     */
    public static void jumpTopUpHelp(Activity activity, JumpTopUpModel payConfig) {
        // The helper app gets the whole payConfig, serialized by fastjson, under the extra key
        // modelJson. Its result comes back to the Activity with
        // GameSDKConfig.TOP_UP_HELP_REQUEST_CODE. If the named class cannot be started, the user
        // is sent to the install page instead.
        if (!checkPackageApp(payConfig.getTopUpPkg())) {
            promptedToInstall(activity,payConfig.getTopUpPkg());
        } else {
            try{
                ComponentName componentName = new ComponentName(payConfig.getTopUpPkg(),payConfig.getTopUpCls());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("modelJson", JSON.toJSONString(payConfig));
                intent.putExtras(bundle);
                intent.setComponent(componentName);
                activity.startActivityForResult(intent, GameSDKConfig.TOP_UP_HELP_REQUEST_CODE);
            }catch (ActivityNotFoundException e){
                promptedToInstall(activity,payConfig.getTopUpPkg());
                e.printStackTrace();
            }

        }
    }

}
