/*
 * Drives the register, bind, change-password and reset-password dialogs under Robolectric by
 * clicking the views a player would use. login() boots MainActivity and runs Init once per test,
 * then opens a dialog through Login(). settle() runs the main looper so each newly shown dialog
 * becomes the latest. row() and press() fill a dialog's list of input rows and hit its shared
 * confirm button. The tests then check the toast, the requests in server.received, the
 * Android_LoginCallback messages, the remembered member and whether the dialog is still showing.
 */
package app.login;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.renmenex.yy.yj.AppTestBase;
import com.renmenex.yy.yj.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.Member;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import storage.MemberStore;
import storage.UserPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-9: register, bind, change and reset password, through the dialogs' own links and buttons. */
public class AccountDialogsTest extends AppTestBase {
    /**
     * Stays null until the first login() in a test, so Init runs only once per test. Tests that
     * build a dialog directly set it themselves.
     */
    private MainActivity activity;

    /** Unity's Login() (after Init on the first call): the LoginDialog or ComeBackDialog it opens. */
    private Dialog login() {
        if (activity == null) {
            activity = startMainActivity();
            activity.Init("", "|", "GameManager");
        }
        activity.Login();
        return settle();
    }

    /** Lets the dialog just opened lay out and read its input rows; returns the latest dialog. */
    private static Dialog settle() {
        // Advances the main looper clock by 300 ms so posted and delayed work runs, including the
        // first layout of the dialog's rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns whatever dialog is latest after the click. That is a new dialog when the view opens
     * one, otherwise the same dialog.
     */
    private static Dialog click(Dialog d, int id) {
        d.findViewById(id).performClick();
        return settle();
    }

    /**
     * getChildAt counts only rows the ListView has laid out, so this works after settle(). In the
     * register dialog, index 0 is the account, 1 the password and 2 the email.
     */
    private static EditText row(Dialog d, int i) {
        ListView rows = d.findViewById(R.id.yr_sdk_lv_border);
        return rows.getChildAt(i).findViewById(R.id.yr_sdk_login_item_login_edtext);
    }

    /** Fills the input rows, presses the dialog's button and returns the toast it shows at once. */
    private static String press(Dialog d, String... values) {
        // Clearing the toasts first keeps a toast from an earlier press from being returned as
        // this press's answer.
        ShadowToast.reset();
        // Only the first values.length rows are written; any later row keeps its previous text.
        for (int i = 0; i < values.length; i++) row(d, i).setText(values[i]);
        d.findViewById(R.id.yr_sdk_re_system_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private String str(int res) {
        return activity.getString(res);
    }

    private void awaitToast(int res) {
        await(() -> str(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    private long sent(String path) {
        // Recorded paths carry a "/sdk" prefix, so callers pass the path without it.
        return server.received.stream().filter(r -> r.path.equals("/sdk" + path)).count();
    }

    private String lastRequest(String path, String param) {
        // reduce((a, b) -> b) keeps the last matching request. get() throws if no such request was
        // received.
        return server.received.stream().filter(r -> r.path.equals("/sdk" + path)).reduce((a, b) -> b).get().params.get(param);
    }

    private void awaitLoginCallback(int count, String prefix) {
        // Waits until exactly count login callbacks exist, then checks the newest message's
        // payload. m[1] is the method name and m[2] the payload, such as "1#player01#" followed by
        // the session id.
        await(() -> UnityPlayer.sentMessages.stream().filter(m -> m[1].equals("Android_LoginCallback")).count() == count);
        assertTrue(UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[2].startsWith(prefix));
    }

    private static void assertRemembered(String account, String password) {
        Member m = MemberStore.getInstance().getLastLoginAccount();
        // Both values are joined with "/" so one assertion shows both on failure. The call throws
        // if no account is remembered.
        assertEquals(account + "/" + password, m.getUserName() + "/" + m.getUserPassword());
    }

    private Dialog openRegister() {
        Dialog register = click(login(), R.id.yr_sdk_tv_use_register);
        // Waits for a user id to be stored, because registration sends it as uid (checked in
        // registerLogsTheNewAccountIn).
        await(() -> !UserPrefs.getUserId().isEmpty());
        return register;
    }

    private Dialog openChangePassword(String account) {
        Dialog loginDialog = login();
        ((EditText) loginDialog.findViewById(R.id.yr_sdk_login_item_login_ed_use)).setText(account);
        // The account is typed before the change-password icon is clicked so the new dialog can
        // pre-fill its first row with it.
        return click(loginDialog, R.id.yr_sdk_login_item_iv_change_pwd);
    }

    @Test
    public void registerLogsTheNewAccountIn() {
        Dialog register = openRegister();
        // The uid read before registering must be the one the register request carries.
        String uid = UserPrefs.getUserId();
        press(register, "player01", "secret1", "p01@mail.com");
        awaitLoginCallback(1, "1#player01#");
        assertEquals(uid, lastRequest("/a/regp", "uid"));
        assertRemembered("player01", "secret1");
        // A successful registration closes the register dialog.
        assertFalse(register.isShowing());
    }

    @Test
    public void bindGivesTheGuestAnAccountThatThenLogsIn() {
        // A guest login comes first so the next Login() on the same activity opens the
        // welcome-back dialog, whose binding row is what is clicked next.
        click(login(), R.id.yr_sdk_tv_tourist_login);
        awaitLoginCallback(1, "1#guest1#");
        String guestUid = UserPrefs.getUserId();
        Dialog bind = click(login(), R.id.yr_sdk_re_tourist_account_binding);
        press(bind, "bound01", "secret1");
        awaitLoginCallback(2, "1#bound01#");
        // Binding keeps the guest's uid rather than creating a new one.
        assertEquals(guestUid, lastRequest("/a/guestbd", "uid"));
        assertRemembered("bound01", "secret1");

        click(login(), R.id.yr_sdk_re_system_login); // ComeBackDialog now logs the bound account in
        awaitLoginCallback(3, "1#bound01#");
        // The bound account still logs in under the guest's uid.
        assertEquals(guestUid, UserPrefs.getUserId());
    }

    @Test
    public void changePasswordRemembersTheNewOneAndReopensLogin() {
        server.addAccount("player01", "secret1", "p01@mail.com");
        Dialog change = openChangePassword("player01");
        assertEquals("player01", row(change, 0).getText().toString());
        // The rows are account, old password and new password.
        press(change, "player01", "secret1", "secret2");
        awaitToast(R.string.yr_sdk_passwordchangesuccess);
        assertRemembered("player01", "secret2");
        // After success the latest dialog is a reopened login dialog with the new password already
        // in its password field.
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertEquals("secret2", ((EditText) reopened.findViewById(R.id.yr_sdk_login_item_login_ed_pwd)).getText().toString());
    }

    @Test
    public void resetPasswordFromThePasswordErrorDialogShowsTheAnswerAndReopensLogin() {
        server.addAccount("player01", "secret1", "p01@mail.com");
        Dialog loginDialog = login();
        ((EditText) loginDialog.findViewById(R.id.yr_sdk_login_item_login_ed_use)).setText("player01");
        ((EditText) loginDialog.findViewById(R.id.yr_sdk_login_item_login_ed_pwd)).setText("wrong01");
        loginDialog.findViewById(R.id.yr_sdk_re_system_login).performClick();
        // A wrong password opens a confirm dialog. Its confirm button leads to the reset dialog,
        // pre-filled with the account.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.setting_BtnConfirm) != null);
        Dialog reset = click(ShadowDialog.getLatestDialog(), R.id.setting_BtnConfirm);
        assertEquals("player01", row(reset, 0).getText().toString());
        // The rows are account and email. The email must match the one stored for the account.
        press(reset, "player01", "p01@mail.com");
        awaitToast(R.string.yr_sdk_sendemailsuccess);
        // After success the latest dialog is the login dialog again, and the reset dialog is
        // closed.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.yr_sdk_login_item_login_ed_use));
        assertFalse(reset.isShowing());
    }

    @Test
    public void registerRefusesBadInputAndSendsNothing() {
        Dialog d = openRegister();
        // Each case fails a different check, and the email may be blank. The refusals, in order:
        // blank account, a five-character account, a '-' in the account, blank password, a
        // five-character password, and an email with nothing after '@'.
        assertEquals(str(R.string.yr_sdk_login_input_user_blank), press(d, "", "secret1", ""));
        assertEquals(str(R.string.yr_sdk_tips_account_hint), press(d, "play1", "secret1", ""));
        assertEquals(str(R.string.yr_sdk_accferror), press(d, "player-01", "secret1", ""));
        assertEquals(str(R.string.yr_sdk_login_input_pwd_blank), press(d, "player01", "", ""));
        assertEquals(str(R.string.yr_sdk_tips_pwd_hint), press(d, "player01", "12345", ""));
        assertEquals(str(R.string.yr_sdk_please_input_valid_email), press(d, "player01", "secret1", "p01@"));
        // Every refusal happens before any request, so nothing reaches the register path.
        assertEquals(0, sent("/a/regp"));
    }

    @Test
    public void registerAgreementCheckboxGatesTheButtonAndItsLinkOpensTheAgreement() {
        Dialog d = openRegister();
        View button = d.findViewById(R.id.yr_sdk_re_system_login);
        CheckBox agree = d.findViewById(R.id.yr_sdk_cb_user_prot);
        // performClick runs the listener even on a disabled view, so the agreement toast comes
        // from the dialog's own check.
        agree.setChecked(false);
        assertFalse(button.isEnabled());
        assertEquals(str(R.string.yr_sdk_register_user_agreement), press(d, "player01", "secret1", ""));
        assertEquals(0, sent("/a/regp"));
        agree.setChecked(true);
        assertTrue(button.isEnabled());

        Dialog web = click(d, R.id.ll_user_prot);
        WebView page = web.findViewById(R.id.sdk_float_webview);
        // The agreement link opens a web dialog that loads the server's /contract page.
        assertEquals(server.baseUrl() + "/contract", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void registerOfAnExistingAccountIsRefused() {
        server.addAccount("player01", "secret1", "");
        Dialog d = openRegister();
        press(d, "player01", "secret2", "");
        awaitToast(R.string.yr_sdk_accountexist);
        assertTrue(d.isShowing());
        assertEquals(1, UnityPlayer.sentMessages.size()); // only the init callback
        // A refused registration remembers no account.
        assertNull(MemberStore.getInstance().getLastLoginAccount());
    }

    @Test
    public void changePasswordRefusesBadInput() {
        // A blank account means the first row starts empty. The messages differ from the register
        // dialog's, for example login_hint for a short account.
        Dialog d = openChangePassword("");
        assertEquals(str(R.string.yr_sdk_login_input_user_blank), press(d, "", "secret1", "secret2"));
        assertEquals(str(R.string.yr_sdk_login_hint), press(d, "play1", "secret1", "secret2"));
        // A space in the account is refused like the '-' in the register test.
        assertEquals(str(R.string.yr_sdk_accferror), press(d, "player 01", "secret1", "secret2"));
        // Blank new password, then a five-character old password, then an unchanged password; each
        // is refused before anything is sent.
        assertEquals(str(R.string.yr_sdk_login_input_pwd_blank), press(d, "player01", "secret1", ""));
        assertEquals(str(R.string.yr_sdk_login_pwd_hint), press(d, "player01", "12345", "secret2"));
        assertEquals(str(R.string.yr_sdk_newpasswordnochange), press(d, "player01", "secret1", "secret1"));
        assertEquals(0, sent("/a/changepwd"));
    }

    @Test
    public void changePasswordWithAWrongOldPasswordIsRefused() {
        server.addAccount("player01", "secret1", "");
        Dialog d = openChangePassword("player01");
        // The input passes the local checks, so the server is asked and answers that the old
        // password is wrong.
        press(d, "player01", "wrong01", "secret2");
        awaitToast(R.string.yr_sdk_oldpwfail);
        assertTrue(d.isShowing());
        // A refused change remembers no account.
        assertNull(MemberStore.getInstance().getLastLoginAccount());
    }

    @Test
    public void resetPasswordRefusesBadInputAndAWrongEmail() {
        server.addAccount("player01", "secret1", "p01@mail.com");
        activity = startMainActivity();
        // The constructor shows the dialog itself; settle() then picks it up as the latest dialog.
        new ResetPasswordDialog(activity, "player01");
        Dialog d = settle();
        assertEquals(str(R.string.yr_sdk_login_input_user_blank), press(d, "", "p01@mail.com"));
        assertEquals(str(R.string.yr_sdk_login_hint), press(d, "play1", "p01@mail.com"));
        assertEquals(str(R.string.yr_sdk_login_input_email_blank), press(d, "player01", ""));
        assertEquals(str(R.string.yr_sdk_please_input_valid_email), press(d, "player01", "p01.mail.com"));
        assertEquals(0, sent("/a/resetpwd"));
        // Valid input with an email the server does not hold for the account is sent, and the
        // server refuses it. The dialog stays open.
        press(d, "player01", "other@mail.com");
        awaitToast(R.string.yr_sdk_emaildiff);
        assertTrue(d.isShowing());
    }

    @Test
    public void resetPasswordAnswersAsSoonAsItsRowsAreLaidOut() {
        activity = startMainActivity();
        new ResetPasswordDialog(activity, "player01");
        // Only 50 ms, less than settle()'s 300, to show that the prefilled row and the blank-email
        // check work as soon as the rows are laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // laid out and showing
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("player01", row(d, 0).getText().toString());
        assertEquals(str(R.string.yr_sdk_login_input_email_blank), press(d, "player01", ""));
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() {
        Dialog d = openRegister();
        EditText password = row(d, 1);
        // The eye icon sits in the same row layout as the password field, so it is found through
        // the field's parent.
        View eye = ((View) password.getParent()).findViewById(R.id.yr_sdk_login_item_iv_right);
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, password.getInputType());
        eye.performClick();
        // Shown is VISIBLE_PASSWORD alone, without the TYPE_CLASS_TEXT bit. Hidden is
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        eye.performClick();
        assertEquals(hidden, password.getInputType());
    }
}
