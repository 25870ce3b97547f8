/*
 * Keeps an app-chosen language in SharedPrefs and applies it to every Activity as it is created or
 * resumed. setLocaleLanguage maps a Language value to a Locale and saves its language and country,
 * plus its script on API 21 and up. getAppLocale rebuilds a Locale from those saved parts, falling
 * back to the device default for any part never saved. The singleton's constructor registers the
 * lifecycle callbacks on the Application from ContextUtil, so ContextUtil.setApplication must have
 * run before the first getInstance.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.yr.gamesdk.config.Language;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.util.Locale;

import storage.SharedPrefs;

public class LanguageUtil {

    private static final String TAG = LanguageUtil.class.getSimpleName();
    private static final String LANGUAGE = "Language";
    private static final String COUNTRY = "country";
    private static final String SCRIPT = "script";
    private static volatile LanguageUtil instance;

    private LanguageUtil() {
        ContextUtil.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public static LanguageUtil getInstance() {
        if (null == instance) {
            synchronized (LanguageUtil.class) {
                if (null == instance) {
                    instance = new LanguageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only the create and resume callbacks re-apply the locale; the others do nothing. Re-applying
     * on resume means a language saved while an Activity was in the background takes effect when
     * that Activity returns.
     */
    Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            setLocale(activity, "onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            setLocale(activity, "onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * 改變App的語言
     */
    private void setLocale(Activity activity, String methodName) {
        // Changes the Activity's current Resources configuration and pushes it back with
        // updateConfiguration, so later lookups through these Resources use the saved locale.
        // Before API 17 the public locale field is set directly, because setLocale is unavailable
        // there.
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // 語言
        Configuration conf = res.getConfiguration();
        Locale locale = getAppLocale();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        res.updateConfiguration(conf, dm);
        SDKLoggerUtil.getLogger().e("******* " + methodName + " change language to:" + conf.locale + " *******");
    }

    /**
     * 設定要切換的語言
     */
    public void setLocaleLanguage(Language lang) {
        Locale locale = null;
        // Both the Hong Kong and Taiwan values map to Locale.TRADITIONAL_CHINESE, so both are
        // saved the same way, as language zh and country TW. A saved choice takes effect only the
        // next time an Activity is created or resumed.
        switch (lang) {
            case vi:// Vi
                locale = new Locale("vi");
                break;
            case en:// En
                locale = Locale.ENGLISH;
                break;
            case th:// Thai
                locale = new Locale("th");
                break;
            case zh_rTW:// 繁体(台灣)
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case zh_rCN:// 简体(中國)
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case zh_rHK:// 繁体(香港)
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            default:// 其它語言，以系統當前語言為準
                locale = Locale.getDefault();
                break;
        }
        saveLocale(locale);
    }

    /**
     * 儲存所設語言
     *
     * @param locale 語言類別
     */
    private void saveLocale(Locale locale) {
        // The script is saved only on API 21 and up, where Locale.getScript exists.
        SharedPrefs.getInstance().putString(LANGUAGE, locale.getLanguage());
        SharedPrefs.getInstance().putString(COUNTRY, locale.getCountry());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            SharedPrefs.getInstance().putString(SCRIPT, locale.getScript());
        }
    }

    /**
     * On API 21 and up the script is added through Locale.Builder, so a saved zh, TW and script
     * Hant yields zh_TW_#Hant.
     */
    public Locale getAppLocale(){
        Locale locale = new Locale(getAppLanguage(),getAppCountry());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            locale = new Locale.Builder().setLocale(locale).setScript(getAppScript()).build();
        }
        return locale;
    }

    public String getAppLanguage() {
        return SharedPrefs.getInstance().getString(LANGUAGE, Locale.getDefault().getLanguage());
    }

    public String getAppCountry () {
        return SharedPrefs.getInstance().getString(COUNTRY, Locale.getDefault().getCountry());
    }

    /**
     * Below API 21 this always returns an empty string and never reads the preferences.
     */
    public String getAppScript () {
        String script = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            script = SharedPrefs.getInstance().getString(SCRIPT, Locale.getDefault().getScript());
        }
        return script;
    }

}
