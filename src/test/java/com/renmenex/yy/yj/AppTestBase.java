/*
 * Shared base for the app's Robolectric tests. Before each test it starts a local SDK server,
 * points the SDK config at it, fixes the device's Android ID and clears recorded Unity messages.
 * After each test it stops the server and wipes static state of the listed classes by reflection,
 * so the next test starts fresh. Subclasses call startMainActivity, which runs the activity
 * through its lifecycle and pumps the main looper until the server has seen an init request. await
 * and idle both drive the main looper in 20 ms steps, because the SDK works on background threads
 * and posts results back to the main thread.
 */
package com.renmenex.yy.yj;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.utils.ContextUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

import gamesdk.callback.HttpResultCallback;
import sdkserver.SdkServerStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the SDK server stand-in on loopback and the app as Android does; resets the SDK's singletons between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Written into Settings.Secure before each test; AdvertisingIdTest expects its Base64 form as
     * the deviceId when the advertising ID service cannot be reached.
     */
    public static final String ANDROID_ID = "9774d56d682e549c";
    /**
     * Fully qualified names of classes whose static fields keep state between tests; each must
     * load with Class.forName, or stopServer throws ClassNotFoundException.
     */
    private static final String[] SINGLETONS = {"com.yr.gamesdk.config.GameSDKConfig", "storage.SharedPrefs",
            "security.RsaKeyStore", "storage.MemberStore", "storage.OrderStore", "com.yr.gamesdk.manager.YRGameSDKManager",
            "com.yr.gamesdk.utils.payutils.GooglePurchaseUtil", "com.yr.gamesdk.utils.payutils.imp.GooglePurchaseListener",
            "com.yr.gamesdk.utils.FacebookLoginHelper", "com.yr.gamesdk.utils.FBShareUtil", "com.yr.gamesdk.config.SuperTool",
            "com.yr.gamesdk.utils.logger.LogFileWriter", "com.yr.gamesdk.utils.FloatMenuHelper", "com.renmenex.yy.yj.MainActivity",
            "com.yr.gamesdk.utils.LanguageUtil", "app.login.LoginDialog", "app.login.ComeBackDialog", "app.login.RegisterDialog",
            "app.login.ChangePasswordDialog", "app.login.ResetPasswordDialog", "app.login.WebDialog", "app.http.NetRequest"};
    protected SdkServerStandIn server;

    @Before
    public void startServer() throws Exception {
        // The port comes from the sdkserver.port system property and defaults to 12701, so only
        // one server can run at a time; each test stops its own in stopServer.
        server = new SdkServerStandIn(Integer.getInteger("sdkserver.port", 12701), "YOUR_APP_KEY");
        server.start();
        // This must run before any activity starts, so that the SDK's first request (init) goes to
        // this server.
        GameSDKConfig.getInstance().setMailingAddress(server.baseUrl());
        Settings.Secure.putString(ContextUtil.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // sentMessages is static, so clearing it here keeps index-based checks such as
        // sentMessages.get(0) about this test only.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                Class<?> type = field.getType();
                // A field counts as own state when it is declared in MainActivity, holds its
                // declaring class's type (the singleton instance itself), or holds a FloatMenu, a
                // dialog or a timer; every other static field keeps its value.
                boolean ownState = field.getDeclaringClass() == MainActivity.class || type == field.getDeclaringClass()
                        || type.getSimpleName().equals("FloatMenu") || Dialog.class.isAssignableFrom(type) || type == CountDownTimer.class;
                // Finals are skipped because Field.set on a static final field throws
                // IllegalAccessException even after setAccessible.
                if (ownState && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // Booleans reset to false, Strings to the empty string, and anything else to
                    // null.
                    field.set(null, type == boolean.class ? false : type == String.class ? "" : null);
                }
            }
        }
    }

    protected MainActivity startMainActivity() {
        // setup() drives create, start, postCreate, resume and visible, as the system does for a
        // launched activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The init request leaves from SDK threads, so the server's record, not the activity, is
        // what proves the boot reached the network.
        await(() -> server.received.stream().anyMatch(r -> r.path.endsWith("/init")));
        // A further 300 ms of looper time lets the init answer's callbacks, posted to the main
        // thread, run before the test asserts.
        idle(300);
        return activity;
    }

    /** Runs the main looper until the condition holds, as Android would while the SDK's threads answer. */
    protected static void await(BooleanSupplier condition) {
        // The wait gives up after 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling runs every task already queued on the main looper, including results that
            // background threads have posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each pass, so it sees state changed by the tasks that
            // just ran.
            if (condition.getAsBoolean()) return;
            try {
                // Sleeping gives the SDK's worker threads and the server time to run between
                // passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is wrapped as unchecked so callers need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
        // This is reached only when the deadline passes with the condition still false.
        fail("condition not met in time");
    }

    /**
     * Unlike await, this always runs for the full time; tests use it to let callbacks settle or to
     * show that something did not happen.
     */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A request listener that records each success's body, and "error" for each failure, in results. */
    protected static HttpResultCallback recorder(List<String> results) {
        // A failure's status code and error text are dropped; only the "error" marker is recorded.
        return new HttpResultCallback() {
            @Override
            public void onSuccess(String response) { results.add(response); }

            @Override
            public void onError(int statusCode, String error) { results.add("error"); }
        };
    }
}
