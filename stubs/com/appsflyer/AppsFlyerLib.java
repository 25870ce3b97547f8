// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the dev key and conversion listener, records tracked
// events in trackedEvents and logs them (nothing is sent anywhere).
// Must not contain anonymous classes or lambdas: the project's own AppsFlyerLib$1 uses that class name.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS_NAME = "appsflyer-data";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every tracked event, as (event name, event values). */
    public static final List<Map.Entry<String, Map<String, Object>>> trackedEvents =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());

    static AppsFlyerConversionListener ͺ;

    private String devKey;
    private boolean tracking;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        ͺ = listener;
    }

    public void startTracking(Application application, String devKey) {
        if (devKey != null) {
            this.devKey = devKey;
        }
        tracking = true;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(eventName, eventValues));
        String line = "trackEvent " + eventName + " " + eventValues + " (devKey=" + devKey + ", tracking=" + tracking + ")";
        if (debugLog) {
            Log.d(TAG, line);
        } else {
            Log.i(TAG, line);
        }
    }

    static void access$3300(Map<String, String> attributionData) {
        if (ͺ != null) {
            ͺ.onAppOpenAttribution(attributionData);
        }
    }

    static void access$2900(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
