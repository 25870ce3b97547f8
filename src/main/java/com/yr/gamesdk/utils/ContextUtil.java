/*
 * Holds the process-wide Application and its application context in static fields, so other
 * utilities can reach them without passing a Context around. setApplication or
 * setApplicationContext must run first. Until a context is stored, the context getters throw
 * GameSDKRuntimeException, while getApplication simply returns whatever was set, possibly null.
 */
package com.yr.gamesdk.utils;

import android.app.Application;
import android.content.Context;

public class ContextUtil {

    private static volatile ContextUtil instance = null;
    private static Context applicationContext;
    private static int screenWidthPixels;
    private static int screenHeightPixels;
    private static Application application;

    private ContextUtil() {
    }
    /**
     * Double-checked lazy singleton; the volatile field makes the published instance visible to
     * other threads. The static accessors do not depend on this instance.
     */
    public static ContextUtil getInstance() {
        if (null == instance) {
            synchronized (ContextUtil.class) {
                if (null == instance) {
                    instance = new ContextUtil();
                }
            }
        }
        return instance;
    }

    public static void setApplicationContext(Context applicationContext) {
        ContextUtil.applicationContext = applicationContext;
    }

    /**
     * Reads the current display metrics on every call, so the value follows changes such as
     * rotation.
     */
    public static int getScreenWidthPixels() {
        if (null == applicationContext) throw new GameSDKRuntimeException("Argument 'applicationContext' cannot be null");
        return applicationContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels() {
        if (null == applicationContext) throw new GameSDKRuntimeException("Argument 'applicationContext' cannot be null");
        screenHeightPixels = applicationContext.getResources().getDisplayMetrics().heightPixels;
        return screenHeightPixels;
    }

    public static Context getApplicationContext() {
        if (null == applicationContext) throw new GameSDKRuntimeException("Argument 'applicationContext' cannot be null");
        return applicationContext;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Stores both fields together; passing null throws NullPointerException.
     */
    public static void setApplication(Application mApplication) {
        application = mApplication;
        applicationContext = application.getApplicationContext();
    }

}
