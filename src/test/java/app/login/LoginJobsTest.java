/*
 * Starts the login flows from MainActivity's Init, Login and Logout. Each test checks what reaches
 * UnityPlayer.sentMessages, server.received, MemberStore and UserPrefs. unityLogin() returns the
 * dialog Login() opened, and view() and text() always read the latest dialog, so they follow the
 * flow as dialogs replace one another. Some tests call SDK pieces directly:
 * ComeBackDialog.onHttpResult, HttpHelper.postJsonWithRetry, and the listener set on
 * YRGameSDKManager.
 */
package app.login;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenex.yy.yj.AppTestBase;
import com.renmenex.yy.yj.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.LoginResult;
import com.yr.gamesdk.bean.RegisterResult;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.manager.YRGameSDKManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.http.HttpHelper;
import app.http.NetRequest;
import app.http.RequestCodes;
import gamesdk.callback.HttpResultCallback;
import gamesdk.pair.RequestParams;
import storage.MemberStore;
import storage.UserPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4, 5 and 12: account login, guest login, welcome back and logout, from Unity's Login()/Logout(). */
public class LoginJobsTest extends AppTestBase {
    /**
     * Set by unityLogin() or by tests that start the activity themselves, and used to read string
     * resources.
     */
    private MainActivity activity;

    /** The dialogs keep themselves in static fields; close them so a later test's dismiss does not stop its timer. */
    /** Boots the app, Unity's Init, then Unity's Login(); returns the dialog it opened. */
    private Dialog unityLogin() {
        activity = startMainActivity();
        activity.Init("", "|", "GameManager");
        activity.Login();
        // 300 ms of looper time lets the login or welcome-back dialog show before it is returned.
        idle(300);
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T view(int id) {
        // The return type is inferred from the assignment, so a wrong view class fails with a
        // ClassCastException at the caller.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void submit(Dialog login, String account, String password) {
        ((EditText) login.findViewById(R.id.yr_sdk_login_item_login_ed_use)).setText(account);
        ((EditText) login.findViewById(R.id.yr_sdk_login_item_login_ed_pwd)).setText(password);
        // No idling follows, so local refusals show their toast at once while server answers must
        // be awaited.
        login.findViewById(R.id.yr_sdk_re_system_login).performClick();
    }

    private static String awaitLoginCallback() {
        await(() -> loginCallback() != null);
        return loginCallback();
    }

    private static String loginCallback() {
        // Locks the list while iterating, because a for-each would fail if a message were added
        // during the loop. Only the first login callback to the object named in Init is returned.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages)
                if (m[0].equals("GameManager") && m[1].equals("Android_LoginCallback")) return m[2];
        }
        return null;
    }

    private String sent(String path, String param) {
        // findFirst returns the earliest matching request. Paths here include the "/sdk" prefix.
        return server.received.stream().filter(r -> r.path.equals(path)).findFirst().get().params.get(param);
    }

    private long count(String path) {
        return server.received.stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void accountLoginSendsLoginCallback() {
        server.addAccount("player01", "secret1", "p1@mail.example");
        Dialog login = unityLogin();
        submit(login, "player01", "secret1");
        String info = awaitLoginCallback();
        // The payload is "1#account#session id", with a 32-character lower-case hex id that must
        // equal the stored sid.
        assertTrue(info, info.matches("1#player01#[0-9a-f]{32}"));
        assertEquals(info.split("#")[2], UserPrefs.getUserSid());
        // The login request carries the password as typed.
        assertEquals("secret1", sent("/sdk/a/login", "password"));
        assertEquals("player01", MemberStore.getInstance().getLastLoginAccount().getUserName());
        assertFalse(login.isShowing());
    }

    @Test
    public void guestButtonLogsInTheDeviceGuest() {
        unityLogin();
        view(R.id.yr_sdk_tv_tourist_login).performClick();
        String info = awaitLoginCallback();
        assertTrue(info, info.matches("1#guest1#[0-9a-f]{32}"));
        // The MIME decoder accepts line breaks in the Base64 text. The decoded nuid must be the
        // device's ANDROID_ID.
        assertEquals(ANDROID_ID, new String(Base64.getMimeDecoder().decode(sent("/sdk/a/guest", "nuid"))));
        assertEquals(MemberStore.USER_TYPE_QUICK, MemberStore.getInstance().getLastLoginMember().getUserType());
    }

    @Test
    public void welcomeBackCountsDownThenLogsInTheLastAccount() {
        server.addAccount("player01", "secret1", "p1@mail.example");
        // With an account remembered, Login() opens the welcome-back dialog. It counts down from 3
        // and sends nothing until the countdown ends.
        MemberStore.getInstance().addMember("player01", "secret1");
        unityLogin();
        assertEquals("player01", text(R.id.yr_sdk_login_tv_switch_account));
        assertEquals(activity.getString(R.string.yr_sdk_auto_login, 3), text(R.id.yr_sdk_tv_system_login));
        assertEquals(View.INVISIBLE, view(R.id.yr_sdk_re_tourist_account_binding).getVisibility());
        assertEquals(0, count("/sdk/a/login"));
        // Four seconds of main-looper time outlast the three-second countdown, which then logs the
        // remembered account in.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(awaitLoginCallback().startsWith("1#player01#"));
        assertEquals("secret1", sent("/sdk/a/login", "password"));
    }

    @Test
    public void welcomeBackLoginTappedBeforeTheCountdownEndsLogsInOnce() {
        server.addAccount("player01", "secret1", "p1@mail.example");
        MemberStore.getInstance().addMember("player01", "secret1");
        unityLogin();
        synchronized (server.received) { // holds the stand-in's answer back till the countdown has ended
            // The click and the whole countdown run while server.received is locked, so the
            // countdown ends before any answer. The single login request counted below shows that
            // the click and the countdown end did not log in twice.
            view(R.id.yr_sdk_re_system_login).performClick();
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        }
        assertTrue(awaitLoginCallback().startsWith("1#player01#"));
        idle(300);
        assertEquals(1, count("/sdk/a/login"));
    }

    /** The login results the SDK hands the game, heard in place of MainActivity's listener. */
    private final List<LoginResult> results = new ArrayList<>();

    private void listen() {
        // Replaces MainActivity's listener, so login results are collected here. Register results
        // are ignored.
        YRGameSDKManager.getInstance().setSdkUserBehaviorListener(new GameSDKUserBehaviorListener() {
            @Override
            public void onLogin(LoginResult r) { results.add(r); }

            @Override
            public void onRegister(RegisterResult r) { }
        });
    }

    @Test
    public void welcomeBackFailureIsToldOnceAndReopensLogin() {
        MemberStore.getInstance().addMember("player01", "secret1");
        Dialog comeBack = unityLogin();
        listen();
        // With no active network the request gets no answer. One failure result is told, the
        // dialog closes, and the login dialog opens.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null); // offline: no answer
        view(R.id.yr_sdk_re_system_login).performClick();
        idle(100);
        assertEquals(1, results.size());
        assertFalse(comeBack.isShowing());
        assertNotNull("login dialog", view(R.id.yr_sdk_login_item_login_ed_use));

        ComeBackDialog again = new ComeBackDialog(activity, MemberStore.getInstance().getLastLoginMember());
        comeBack = ShadowDialog.getLatestDialog();
        // Building a ComeBackDialog shows a new one. Feeding it status 0 with a sid but no uid
        // still counts as a failed login.
        again.onHttpResult("{\"status\":\"0\",\"sid\":\"s1\"}", -1, new String[]{"req_login"}, null); // no uid
        assertEquals(2, results.size());
        for (LoginResult r : results) assertEquals(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY, r.getLoginStatus());
        assertFalse(comeBack.isShowing());
        assertNotNull("login dialog", view(R.id.yr_sdk_login_item_login_ed_use));
    }

    @Test
    public void logoutForgetsTheLastLoginAndTellsUnity() {
        MemberStore.getInstance().addMember("player01", "secret1");
        UserPrefs.setUserSid("oldsid");
        activity = startMainActivity();
        activity.Init("", "|", "GameManager");
        // Init with a remembered account allows the auto-login view. Logout turns that off, clears
        // the sid and sends "1" to Android_LogoutCallback.
        assertTrue(YRGameSDKManager.getInstance().isCanAutoLoginView());
        activity.Logout();
        idle(100);
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertArrayEquals(new String[]{"GameManager", "Android_LogoutCallback", "1"}, last);
        assertFalse(YRGameSDKManager.getInstance().isCanAutoLoginView());
        assertEquals("", UserPrefs.getUserSid());
        activity.Login();
        idle(300);
        // After logout, Login() opens the plain login dialog rather than the welcome-back one.
        assertNotNull("login dialog, not welcome back", view(R.id.yr_sdk_login_item_login_ed_use));
    }

    @Test
    public void welcomeBackGuestIsOfferedBindingAndLogsInAtOnce() {
        // A remembered guest has an empty password and type USER_TYPE_QUICK.
        MemberStore.getInstance().saveMember("guest1", "", MemberStore.USER_TYPE_QUICK, false);
        unityLogin();
        assertEquals(View.VISIBLE, view(R.id.yr_sdk_re_tourist_account_binding).getVisibility());
        assertEquals(View.GONE, view(R.id.yr_sdk_re_fb_account_binding).getVisibility());
        // A guest is logged in on click, without waiting for a countdown, through a single guest
        // request.
        view(R.id.yr_sdk_re_system_login).performClick();
        assertTrue(awaitLoginCallback().startsWith("1#guest1#"));
        assertEquals(1, count("/sdk/a/guest"));
    }

    @Test
    public void refusedInputsEachGiveTheirMessage() {
        Dialog login = unityLogin();
        // Each case gives the account, the password and the name of the string resource expected
        // as the toast. The name is resolved with getIdentifier.
        String[][] cases = {{"", "secret1", "yr_sdk_login_input_user_blank"}, {"abc12", "secret1", "yr_sdk_login_hint"},
                {"bad-name", "secret1", "yr_sdk_accferror"}, {"player01", "", "yr_sdk_login_input_pwd_blank"},
                {"player01", "12345", "yr_sdk_login_pwd_hint"}};
        for (String[] c : cases) {
            submit(login, c[0], c[1]);
            int id = activity.getResources().getIdentifier(c[2], "string", activity.getPackageName());
            assertEquals(c[2], activity.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // After these refusals the password field is empty, and no login request was sent.
        assertEquals("", text(R.id.yr_sdk_login_item_login_ed_pwd));
        idle(300);
        assertEquals(0, count("/sdk/a/login"));
    }

    @Test
    public void unknownAccountIsToldAndWrongPasswordLeadsToResetPassword() {
        server.addAccount("player01", "secret1", "p1@mail.example");
        Dialog login = unityLogin();
        submit(login, "nobody01", "secret1");
        // The single submit makes two login requests before the unknown-account message shows. The
        // dialog stays open.
        await(() -> count("/sdk/a/login") == 2);
        idle(200);
        assertEquals(activity.getString(R.string.yr_sdk_er_91003_code), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        submit(login, "player01", "wrong12");
        // A wrong password opens a confirm dialog titled with inputpwerr. Its confirm button opens
        // the find-password dialog and closes the login dialog, and no login callback is sent.
        await(() -> view(R.id.setting_TvTitle) != null);
        assertEquals(activity.getString(R.string.yr_sdk_inputpwerr), text(R.id.setting_TvTitle));
        view(R.id.setting_BtnConfirm).performClick();
        assertEquals(activity.getString(R.string.yr_sdk_findpassword), text(R.id.yr_sdk_tv_title));
        assertFalse(login.isShowing());
        assertNull(loginCallback());
    }

    @Test
    public void retriedRefusedOrFailedLoginGivesTheListenerOneResult() {
        List<String> results = new ArrayList<>();
        HttpResultCallback listener = recorder(results);
        RequestParams params = new RequestParams();
        params.put("account", "nobody01");
        params.put("password", "secret1");
        // The parameters are signed before being turned into the JSON body.
        NetRequest.signParams(params);
        // Three attempts are allowed. The refusal body reaches the listener once, and the unknown
        // path reaches it once as "error".
        new HttpHelper().postJsonWithRetry(RequestCodes.loginUrl, params.getJsonObject().toJSONString(), 3, listener);
        new HttpHelper().postJsonWithRetry(RequestCodes.loginUrl + "/none", "{}", 3, listener);
        idle(100);
        assertEquals(Arrays.asList("{\"status\":\"91003\"}", "error"), results);
    }

    @Test
    public void rememberedAccountsCanBePickedAndDeleted() {
        MemberStore.getInstance().addMember("alpha01", "pass001");
        MemberStore.getInstance().addMember("bravo02", "pass002");
        unityLogin();
        // The switch button opens the login dialog filled with the most recently added account,
        // bravo02.
        view(R.id.yr_sdk_login_tv_switch_btn).performClick();
        EditText user = view(R.id.yr_sdk_login_item_login_ed_use), pwd = view(R.id.yr_sdk_login_item_login_ed_pwd);
        View more = view(R.id.yr_sdk_login_item_iv_more_use);
        assertEquals("bravo02", user.getText().toString());
        assertEquals("pass002", pwd.getText().toString());
        more.performClick();
        // Row 0 of the popup list is alpha01; clicking it fills both fields.
        row(0).findViewById(R.id.option_item_layout).performClick();
        assertEquals("alpha01", user.getText().toString());
        assertEquals("pass001", pwd.getText().toString());
        more.performClick();
        // Deleting row 1 forgets bravo02, empties the account field and leaves one remembered
        // account.
        row(1).findViewById(R.id.iv_option_item_del).performClick();
        assertNull(MemberStore.getInstance().findMember("bravo02"));
        assertEquals("", user.getText().toString());
        assertEquals(1, MemberStore.getInstance().getAccountMembers().size());
    }

    /** A row of the account popup's list, as its adapter makes it (the popup is 0 px high here: no layout pass). */
    private static View row(int position) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.yr_sdk_pwd_listview);
        // The adapter is asked for a fresh row, so the clicks reach the listeners the adapter sets
        // on that row.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void loginWithoutPendingLoginIsKeptForTheNextLogin() {
        server.addAccount("player01", "secret1", "p1@mail.example");
        activity = startMainActivity();
        activity.Init("", "|", "GameManager");
        // openLoginView is called directly instead of through Login(). The login succeeds, but no
        // callback goes out until the next Login().
        YRGameSDKManager.getInstance().openLoginView();
        submit(ShadowDialog.getLatestDialog(), "player01", "secret1");
        await(() -> !UserPrefs.getUserSid().isEmpty());
        idle(200);
        assertNull(loginCallback());
        activity.Login();
        // That Login() sends the stored result at once, with no idling, using the saved sid.
        assertEquals("1#player01#" + UserPrefs.getUserSid(), loginCallback());
        activity.Login();
        idle(300);
        // A further Login() opens the welcome-back dialog for the account, and only one login
        // callback has been sent in all.
        assertEquals("player01", text(R.id.yr_sdk_login_tv_switch_account));
        assertEquals(1, UnityPlayer.sentMessages.stream().filter(m -> m[1].equals("Android_LoginCallback")).count());
    }
}
