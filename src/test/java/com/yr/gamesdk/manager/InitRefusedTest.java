/*
 * Tests that SDK init fails when the configured app key is not the one the local server was
 * started with: the callback gets false, the package name stays unset and the error toast for code
 * 90001 is shown.
 */
package com.yr.gamesdk.manager;

import android.app.Activity;

import com.renmenex.yy.yj.AppTestBase;
import com.yr.gamesdk.R;
import com.yr.gamesdk.config.GameSDKConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class InitRefusedTest extends AppTestBase {

    @Test
    public void initSignedWithAnotherKeyIsRefused() {
        // The server in AppTestBase was started with a different key, so it refuses this init.
        GameSDKConfig.getInstance().setAppKey("ANOTHER_APP_KEY");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> told = new ArrayList<>();
        // A plain Activity is used instead of MainActivity, so init runs once, with this callback,
        // and not from the app's own start-up.
        YRGameSDKManager.getInstance().initCorrectionSDK(activity, told::add);
        await(() -> !told.isEmpty());
        // Exactly one call, with false: the callback is not also given true.
        assertEquals(List.of(false), told);
        assertEquals("/sdk/init", server.received.get(0).path);
        // Null shows the refused answer was not applied; AppStartTest sees the package name set
        // after a successful init.
        assertNull(YRGameSDKManager.getInstance().getPackageName());
        assertEquals(activity.getString(R.string.yr_sdk_er_90001_code), ShadowToast.getTextOfLatestToast());
    }
}
