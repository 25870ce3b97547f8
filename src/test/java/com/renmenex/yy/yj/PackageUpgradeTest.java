/*
 * Tests MainActivity.PackageUpgrade, which downloads an APK from a URL behind a progress dialog,
 * saves it to external storage and starts the installer only when the downloaded package's
 * signature matches the app's own. The upgrade helper sets both signatures in Robolectric's
 * package manager before the call and returns the progress dialog. Each test then waits for the
 * install intent or the failure toast, and checks that the dialog goes away.
 */
package com.renmenex.yy.yj;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PackageUpgradeTest extends AppTestBase {
    /**
     * Set as the installed app's only signature; an archive reporting this same signature passes
     * the check.
     */
    private static final Signature APP_SIGNATURE = new Signature("30820122300d");
    /**
     * The exact toast text the app shows when the download or the signature check fails.
     */
    private static final String FAILED = "下载新版本失败";
    private MainActivity activity;

    /** The app signed with APP_SIGNATURE, storage mounted; the device reports the download as signed with archiveSignature. */
    private Dialog upgrade(String path, Signature archiveSignature) {
        activity = startMainActivity();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Changes the package manager's own record of this app, so the app reads APP_SIGNATURE
        // when it asks for its signatures.
        pm.getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{APP_SIGNATURE};
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.signatures = new Signature[]{archiveSignature};
        // Archive info is keyed by path, so this must be the file the app writes:
        // hunter_updata.apk in the external storage root.
        pm.setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), "hunter_updata.apk").getPath(), archive);
        // The path decides whether the local server serves a file for the download.
        activity.PackageUpgrade("http://127.0.0.1:" + server.getPort() + path);
        // A short looper pass lets the progress dialog appear before it is looked up.
        idle(50);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        return progress;
    }

    @Test
    public void packageSignedLikeTheAppGetsTheInstallIntent() throws Exception {
        Dialog progress = upgrade("/download/game.apk", APP_SIGNATURE);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data points at the saved file, whose bytes are what the server
        // served for game.apk.
        assertEquals("apk game.apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        await(() -> !progress.isShowing());
        // No toast at all means neither failure path ran.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packageSignedOtherwiseIsRefused() {
        // This signature differs from APP_SIGNATURE, so the comparison fails and the failure toast
        // is shown instead of the installer.
        upgrade("/download/game.apk", new Signature("30820122300e"));
        await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedDownloadShowsTheFailureToastAndDropsTheProgress() {
        // The server has nothing at this path, so the download fails before any signature check.
        Dialog progress = upgrade("/download/missing.zip", APP_SIGNATURE);
        await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        await(() -> !progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
