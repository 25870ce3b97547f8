/*
 * Runs the SDK start path against a local server on port 12701. It points the SDK's mailing
 * address at that server, fixes ANDROID_ID and builds MainActivity. It then calls Init and waits
 * until the SDK log files record "init result", with a 15-second limit. Finally it calls Login and
 * prints the title of the newest dialog.
 */
package com.renmenex.yy.yj;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.yr.gamesdk.R;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.logger.LoggerCreateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import sdkserver.SdkServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android (Robolectric) creates MyApplication, then MainActivity, against the SDK server stand-in;
 * this example plays Unity's part: Init, then Login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        SdkServerStandIn server = new SdkServerStandIn(12701, "YOUR_APP_KEY");
        server.start();
        try {
            // the setting that points the SDK at this machine
            GameSDKConfig.getInstance().setMailingAddress(server.baseUrl());
            // Sets ANDROID_ID before the activity is built, so anything that reads it during setup
            // gets the same value on every run.
            Settings.Secure.putString(ContextUtil.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            activity.Init("", "|", "GameManager");
            // Gives Init at most 15000 ms; with a 50 ms sleep per round that is roughly 300 checks
            // before Login is tried anyway.
            long end = System.currentTimeMillis() + 15000;
            while (!initLogged() && System.currentTimeMillis() < end) {
                // Runs whatever is queued on the main looper, so results posted back to the main
                // thread are delivered during the wait.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            for (File log : LoggerCreateUtil.getAllLogFiles()) {
                for (String line : Files.readAllLines(log.toPath())) {
                    if (line.contains("init result")) System.out.println("SDK log: " + line);
                }
            }

            activity.Login();
            // This is null when Login opened no dialog; title then stays null and the line prints
            // "nothing".
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.yr_sdk_tv_title);
            System.out.println("Login() opened: " + (title == null ? "nothing" : title.getText() + " (showing: " + dialog.isShowing() + ")"));
        } finally {
            // Runs even when a step above throws, so the port is released.
            server.stop();
        }
    }

    /**
     * Reads each log file in full as UTF-8 and returns true at the first one containing "init
     * result". A null file list counts as not logged yet.
     */
    private static boolean initLogged() throws Exception {
        File[] logs = LoggerCreateUtil.getAllLogFiles();
        if (logs == null) return false;
        for (File log : logs) {
            if (new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("init result")) return true;
        }
        return false;
    }
}
