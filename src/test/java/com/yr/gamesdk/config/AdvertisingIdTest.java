/*
 * Tests how the SDK picks the device ID it sends at init. With Play Store and Play Services
 * installed and the advertising ID service bindable, the advertising ID is used and saved in
 * UserPrefs. When the service cannot be bound, the Android ID is used instead. Either way the
 * value reaches the server in the first request's deviceId parameter, as Base64 of its UTF-8
 * bytes.
 */
package com.yr.gamesdk.config;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import com.renmenex.yy.yj.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import storage.UserPrefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AdvertisingIdTest extends AppTestBase {
    private static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    private static Application installPlayServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers both Google packages so lookups for them succeed; both tests install them, so
        // only the binding differs between the two cases.
        for (String pkg : new String[]{"com.android.vending", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        return app;
    }

    @Test
    public void playServicesAdvertisingIdBecomesDeviceId() {
        Application app = installPlayServices();
        // The bind intent the advertising ID client uses; Robolectric hands back the binder below
        // when bindService gets an intent equal to this one.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Each reply starts with the no-exception header that the reading side of
                        // a binder call expects.
                        reply.writeNoException();
                        // Transaction code 1 is answered with the ID string; any other code gets
                        // an int 0.
                        if (code == 1) reply.writeString(AD_ID);
                        else reply.writeInt(0);
                        return true;
                    }
                });
        startMainActivity();
        String expected = Base64.getEncoder().encodeToString(AD_ID.getBytes(StandardCharsets.UTF_8));
        // received.get(0) is the init request, the first one the app makes.
        assertEquals(expected, server.received.get(0).params.get("deviceId"));
        assertEquals(expected, UserPrefs.getAdvertisingId());
    }

    @Test
    public void unreachableAdvertisingIdServiceFallsBackToAndroidId() {
        // Binding with this action now fails, so the SDK must fall back to the Android ID set in
        // AppTestBase.
        shadowOf(installPlayServices()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        startMainActivity();
        String expected = Base64.getEncoder().encodeToString(ANDROID_ID.getBytes(StandardCharsets.UTF_8));
        assertEquals(expected, server.received.get(0).params.get("deviceId"));
    }
}
