/*
 * Tests Facebook login started from the login dialog's Facebook button, and Facebook sharing
 * started from game code. startAndLogin boots the app, wraps the SDK's behaviour listener so every
 * login result is also kept in results, then runs Unity's Init and Login and clicks the button.
 * answer plays Facebook's part by answering the activity the SDK started for a result. A granted
 * login makes the SDK register the Facebook account with the server and save a session id in
 * UserPrefs, which later logins verify with the server before going to Facebook again. Sharing
 * needs that login and asks the server for the link to share.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.renmenex.yy.yj.AppTestBase;
import com.renmenex.yy.yj.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.LoginResult;
import com.yr.gamesdk.bean.RegisterResult;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener.Status;
import com.yr.gamesdk.manager.YRGameSDKManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.login.LoginDialog;
import sdkserver.SdkServerStandIn;
import storage.MemberStore;
import storage.UserPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: Facebook login from the login dialog's button, and Facebook share from game code. */
public class FacebookTest extends AppTestBase {
    private MainActivity activity;
    /**
     * Every LoginResult the SDK reports, in order, whatever its status.
     */
    private final List<LoginResult> results = new ArrayList<>();

    /** Boots the app, records what reaches the behaviour listener, then Unity's Init and Login. */
    private void startAndLogin() {
        activity = startMainActivity();
        // The app's own listener is kept and called from the wrapper, so Unity still receives its
        // callbacks.
        GameSDKUserBehaviorListener app = YRGameSDKManager.getInstance().getSdkUserBehaviorListener();
        YRGameSDKManager.getInstance().setSdkUserBehaviorListener(new GameSDKUserBehaviorListener() {
            public void onLogin(LoginResult r) { results.add(r); app.onLogin(r); }
            // Registration results go straight to the app's listener without being recorded.
            public void onRegister(RegisterResult r) { app.onRegister(r); }
        });
        // Init produces Unity message 0, so a login's callback becomes message 1.
        activity.Init("", "|", "GameManager");
        activity.Login();
        // Login shows the login dialog; clicking its Facebook button is what starts the Facebook
        // activity.
        clickFacebookButton();
    }

    private void clickFacebookButton() {
        // Lets the dialog shown by Login, or by a new LoginDialog, come up before its button is
        // looked up.
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.yr_sdk_ll_fb_login).performClick();
    }

    /** The activity started for a result with requestCode, answered (as Android does) with resultCode and data. */
    private Intent answer(int requestCode, int resultCode, Intent data) {
        // Takes the oldest pending start-for-result, so calls to answer must follow the order in
        // which the SDK started activities.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // Delivers the result to the activity as onActivityResult would, which is how Facebook's
        // callback manager receives it.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    private void facebookAnswersToken() {
        // A token and a user id in the result mean the login was granted; the SDK then calls the
        // server with them.
        answer(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(FacebookActivity.EXTRA_USER_ID, "fb-user"));
        // Message 0 is Init's answer; the second message is the login callback, sent only once the
        // server has answered.
        await(() -> UnityPlayer.sentMessages.size() == 2);
    }

    private SdkServerStandIn.Request last() {
        // received is in arrival order, so this is the latest request the server saw.
        return server.received.get(server.received.size() - 1);
    }

    @Test
    public void facebookButtonLogsInThroughFacebookAndTheServer() {
        startAndLogin();
        facebookAnswersToken();
        // regf carries the Facebook user id as nuid and the token as nsid.
        assertEquals("/sdk/a/regf", last().path);
        assertEquals("fb-user", last().params.get("nuid"));
        assertEquals("fb-token", last().params.get("nsid"));
        // The server's answer leaves a non-empty session id saved for later Facebook logins.
        String sid = UserPrefs.getFbUserSid();
        assertFalse(sid.isEmpty());
        // the first login reports Facebook's user id as the account; the server's account is what is remembered
        assertArrayEquals(new String[]{"GameManager", "Android_LoginCallback", "1#fb-user#" + sid}, UnityPlayer.sentMessages.get(1));
        // The server-side account is stored under the name fb1 with user type 3.
        assertEquals(3, MemberStore.getInstance().findMember("fb1").getUserType());
    }

    @Test
    public void cancelAndErrorReachTheListenerOnly() {
        startAndLogin();
        // A cancelled result carries no data.
        answer(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // Cancel and error are handled without a server call, so a short idle is enough.
        idle(100);
        assertEquals(Status.LOGIN_TYPE_CANCEL, results.get(0).getLoginStatus());
        assertEquals(activity.getString(R.string.yr_sdk_login_cancel), ShadowToast.getTextOfLatestToast());

        // The dialog closed after the cancel, so Login opens it again for the error case.
        activity.Login();
        clickFacebookButton();
        // An error extra makes the login a failure even with RESULT_OK, and the error text is
        // passed on.
        answer(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "denied"));
        idle(100);
        assertEquals(Status.LOGIN_TYPE_FAIRLY, results.get(1).getLoginStatus());
        assertEquals("denied", results.get(1).getErrorInfo());
        // Only Init's message reached Unity: neither cancel nor error sends a login callback.
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertTrue(server.received.stream().noneMatch(r -> r.path.endsWith("/a/regf")));
    }

    @Test
    public void storedSidIsVerifiedAndARefusedOneStartsAFacebookLogin() {
        startAndLogin();
        facebookAnswersToken();
        String sid = UserPrefs.getFbUserSid();

        // A new dialog is built directly; its Facebook button now finds a stored session id.
        new LoginDialog(activity);
        clickFacebookButton();
        // results already holds the first login, so size 2 marks the second one.
        await(() -> results.size() == 2);
        assertEquals(sid, last().params.get("sid"));
        assertEquals("/sdk/verifySid", last().path);
        // A verified session id logs in without starting the Facebook activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.Login();
        // The third Unity message carries the server's account name fb1 with the stored session
        // id, whereas the first login carried Facebook's user id.
        assertEquals("1#fb1#" + sid, UnityPlayer.sentMessages.get(2)[2]);

        // A session id the server does not accept.
        UserPrefs.setFbUserSid("refused-sid");
        new LoginDialog(activity);
        clickFacebookButton();
        // A refused verification falls through to starting the Facebook activity.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("refused-sid", last().params.get("sid"));
        // Cancelling closes the Facebook login that was started.
        answer(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void shareNeedsALoginThenSharesTheServersUrl() {
        startAndLogin();
        List<Object> shared = new ArrayList<>();
        // init registers the share callback on the activity; every outcome is recorded in shared.
        FBShareUtil.getInstance().init(activity, new FacebookCallback<Sharer.Result>() {
            public void onSuccess(Sharer.Result r) { shared.add(r.getPostId()); }
            public void onCancel() { shared.add("cancel"); }
            public void onError(FacebookException e) { shared.add(e); }
        });
        // The Facebook login started by startAndLogin has not been answered yet, so share is
        // refused with a toast.
        FBShareUtil.getInstance().share("ext-1");
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        // Completes that login, which saves the user id that share needs.
        facebookAnswersToken();
        FBShareUtil.getInstance().share("ext-1");
        // Share first asks the server for the URL; the Facebook share activity starts only after
        // that answer.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        String uid = UserPrefs.getUserId();
        assertEquals("/sdk/a/surl", last().path);
        assertEquals("ext-1", last().params.get("ext"));
        // Answering the share with a post id means the share finished.
        Intent dialog = answer(CallbackManager.SHARE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(FacebookActivity.EXTRA_POST_ID, "post-1"));
        // The shared link is the one the server answered: its base URL with the logged-in user id.
        assertEquals(server.baseUrl() + "/share?uid=" + uid, dialog.getStringExtra(FacebookActivity.EXTRA_LINK));
        // onSuccess ran once with the post id; no cancel or error was recorded.
        assertEquals(Collections.singletonList("post-1"), shared);
    }

    @Test
    public void shareLinkAndSharePhotoBuildTheirContent() {
        activity = startMainActivity();
        // With a null callback these shares are answered with cancel, and only their intents are
        // checked.
        FBShareUtil.getInstance().init(activity, null);
        FBShareUtil.getInstance().shareLink("game", "come play", "http://x.example/p");
        Intent link = answer(CallbackManager.SHARE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("http://x.example/p", link.getStringExtra(FacebookActivity.EXTRA_LINK));
        // The first argument becomes the hashtag with # added, and the second becomes the quote.
        assertEquals("#game", link.getStringExtra(FacebookActivity.EXTRA_HASHTAG));
        assertEquals("come play", link.getStringExtra(FacebookActivity.EXTRA_QUOTE));

        // A 2 by 2 bitmap is enough, because only the number of photos in the content is checked.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        FBShareUtil.getInstance().sharePhoto(bitmap);
        Intent photo = answer(CallbackManager.SHARE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(1, photo.getParcelableArrayListExtra(FacebookActivity.EXTRA_PHOTOS).size());
    }
}
