/*
 * Shows a welcome-back dialog for a remembered Member and, after a three-second countdown shown on
 * the login button, logs that member in by user type: account login with the stored name and
 * password, guest login with the device identifier, or third-party login through
 * FacebookLoginHelper. The dialog and timer are static, so a new instance or dismissDialog closes
 * the previous dialog and stops its countdown. The login button skips the wait, the switch button
 * opens LoginDialog, and the binding buttons open RegisterDialog. onHttpResult turns the server
 * reply into a LoginResult, updates UserPrefs and MemberStore, reports to the SDK user-behaviour
 * listener and, on an empty or unparseable reply, reports failure and reopens LoginDialog.
 */
package app.login;

import app.http.NetRequest;
import app.http.RequestCodes;
import app.http.ResponseChecker;

import gamesdk.callback.HttpResultListener;

import gamesdk.pair.RequestParams;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.LoginResult;
import com.yr.gamesdk.bean.Member;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.DialogUtil;
import com.yr.gamesdk.utils.FacebookLoginHelper;
import com.yr.gamesdk.utils.ParamSigner;
import com.yr.gamesdk.utils.UniqueIdentifierUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import org.json.JSONObject;

import storage.MemberStore;
import storage.UserPrefs;

/**
 * 欢迎回来界面，倒计时结束后自动登录上次的账号
 */

public class ComeBackDialog implements HttpResultListener {
    private static final String TAG = ComeBackDialog.class.getSimpleName();
    /**
     * Sent as flags[0] with each request; onHttpResult tells guest and account replies apart by
     * these two tags.
     */
    private static final String REQUEST_GUEST = "req_guest";
    private static final String REQUEST_LOGIN = "req_login";
    private static Dialog dialog;
    /**
     * Static so that a newer instance or dismissDialog can cancel a countdown started by an older
     * instance.
     */
    private static CountDownTimer timer;
    private Activity activity;
    private Member member;
    private TextView switchAccountText;
    private View rootView;
    private TextView loginButton;

    public ComeBackDialog(Activity act, Member user) {
        activity = act;
        member = user;
        // Closes the old dialog and cancels the old countdown before starting new ones, so two
        // countdowns cannot both trigger an automatic login.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        showDialog();
    }

    private void showDialog() {
        SDKLoggerUtil.getLogger().i("open come back dialog!");
        rootView = LayoutInflater.from(activity).inflate(R.layout.yr_sdk_activity_dialog_login, null);
        initViews();
        placeholder();
        dialog = DialogUtil.createFixedHeightDialog(activity, rootView);
        // Back and outside touches cannot close it; only the buttons, the countdown and
        // dismissDialog do.
        dialog.setCancelable(false);
        // Any dismissal, including one from dismissDialog or a newer instance, stops the countdown
        // so onFinish cannot fire after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });

    }

    private void initViews() {
        TextView title = (TextView) rootView.findViewById(R.id.yr_sdk_tv_title);
        title.setText(R.string.yr_sdk_welcome_titile);
        rootView.findViewById(R.id.yr_sdk_ll_fb_login).setVisibility(View.GONE);//隐藏FBBar
        rootView.findViewById(R.id.yr_sdk_bottom_info).setVisibility(View.GONE);//隐藏ItemBar

        rootView.findViewById(R.id.yr_sdk_ll_binding).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.yr_sdk_re_switch_account).setVisibility(View.VISIBLE);
        switchAccountText = (TextView) rootView.findViewById(R.id.yr_sdk_login_tv_switch_account);
        switchAccountText.setText(member.getUserName());
        View cop = rootView.findViewById(R.id.view_cop);
        loginButton = (TextView) rootView.findViewById(R.id.yr_sdk_tv_system_login);
        // Runs for 3000 ms with a tick every 500 ms. The shown seconds are millisUntilFinished /
        // 1000 + 1, so integer division plus one gives 2500 ms to 3, 1500 ms to 2 and 500 ms to 1,
        // never 0 while time remains.
        timer = new CountDownTimer(3000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                loginButton.setText(activity.getString(R.string.yr_sdk_auto_login, Long.valueOf(millisUntilFinished / 1000 + 1)));
            }

            @Override
            public void onFinish() {
                // The member's type picks the login path; a type matching none of the three
                // branches sends nothing and leaves the dialog open.
                if (member.getUserType() == MemberStore.USER_TYPE_ACCOUNT) {
                    accountLogin();
                } else if (member.getUserType() == MemberStore.USER_TYPE_QUICK) {
                    guestLogin();
                } else if (member.getUserType() == MemberStore.USER_TYPE_THIRD_PARTY) {
                    // Third-party login starts through the helper and this dialog closes at once;
                    // its result does not come back through this class's onHttpResult.
                    FacebookLoginHelper helper = FacebookLoginHelper.getInstance();
                    helper.login(activity);
                    helper.resumeLogin();
                    dismissDialog();
                }
            }
        }.start();

        rootView.findViewById(R.id.yr_sdk_re_system_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the countdown before calling onFinish directly, so the timer will not
                // start the same login a second time; once dismissDialog clears the timer, further
                // clicks do nothing.
                if (timer != null) {
                    timer.cancel();
                    timer.onFinish();
                }
            }
        });
        rootView.findViewById(R.id.yr_sdk_login_tv_switch_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full login dialog, then closes this one and its countdown.
                new LoginDialog(activity);
                dismissDialog();
            }
        });
        View fb = rootView.findViewById(R.id.yr_sdk_re_fb_account_binding);
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Passes the remembered member to RegisterDialog with the bind type matching this
               // button.
               new RegisterDialog(activity,RegisterDialog.TYPE_BIND_FB,member);
                dismissDialog();
            }
        });
        View guest = rootView.findViewById(R.id.yr_sdk_re_tourist_account_binding);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RegisterDialog(activity,RegisterDialog.TYPE_BIND_ACCOUNT,member);
                dismissDialog();
            }
        });
        // Account members and members already bound see neither binding button, with INVISIBLE
        // keeping their space; guest (quick) members see only the account-binding button,
        // third-party members only the TYPE_BIND_FB button, and the divider view is removed in
        // both cases.
        if (member.getUserType() == MemberStore.USER_TYPE_ACCOUNT || member.isOtherUserBinding()) {
            fb.setVisibility(View.INVISIBLE);
            guest.setVisibility(View.INVISIBLE);
            cop.setVisibility(View.INVISIBLE);
        } else if (member.getUserType() == MemberStore.USER_TYPE_QUICK) {
            fb.setVisibility(View.GONE);
            guest.setVisibility(View.VISIBLE);
            cop.setVisibility(View.GONE);
        } else if (member.getUserType() == MemberStore.USER_TYPE_THIRD_PARTY) {
            fb.setVisibility(View.VISIBLE);
            guest.setVisibility(View.GONE);
            cop.setVisibility(View.GONE);
        }
        View bk = rootView.findViewById(R.id.yr_sdk_iv_title_left);
        bk.setVisibility(View.GONE);
        bk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }

    /**
     * 游客登陆
     */
    private void guestLogin() {
        // Sends appId, type 1, the device identifier as nuid, an empty nsid, userType "1", the
        // channel id and an empty ext, adds the common params with ParamSigner and posts them to
        // the guest URL; the reply reaches onHttpResult tagged REQUEST_GUEST.
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);
        params.put("nuid", UniqueIdentifierUtil.getId());
        params.put("nsid", "");
        params.put("userType", "1");
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", "");
        RequestParams p = ParamSigner.addCommonParams(params);

        NetRequest.create()
                .setFlags(REQUEST_GUEST)
                .showDialog(activity, false)
                .setParams(p)
                .postJson(RequestCodes.guestUrl, this);
    }

    private void placeholder() {
    }

    private void accountLogin() {
        // Logs in with the member's stored user name and password; the reply reaches onHttpResult
        // tagged REQUEST_LOGIN.
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);
        params.put("account", member.getUserName());
        params.put("password", member.getUserPassword());
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", "");

        RequestParams p = ParamSigner.addCommonParams(params);
        NetRequest.create()
                .setFlags(REQUEST_LOGIN)
                .showDialog(activity, false)
                .setParams(p)
                .postJson(RequestCodes.loginUrl, this);
    }

    public static void dismissDialog() {
        // Also cancels and clears the timer, so no countdown outlives the dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onHttpResult(String output, int resultCodes, String[] flags, String descriptions) {
        // Logs the result code before any parsing.
        SDKLoggerUtil.getLogger().e("errorNo:" + resultCodes);

        GameSDKUserBehaviorListener sdkUserBehaviorListener = YRGameSDKManager.getInstance().getSdkUserBehaviorListener();
        LoginResult loginResult = new LoginResult();
        // Set for either known tag; the dialog is closed only after the listener has been told and
        // only when a listener exists and the reply is non-empty.
        boolean dismiss = false;
        try {
            if (REQUEST_GUEST.equals(flags[0])) {
                if (ResponseChecker.handleResponse(output, resultCodes, descriptions)) {

                    // getString throws when a key is missing; the catch below then treats the
                    // reply as empty and reports failure.
                    JSONObject jsonObject = new JSONObject(output);
                    loginResult.setImpResultStatus(jsonObject.getString("status"));

                    loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                    loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.GUEST);
                    String account = jsonObject.getString("account");
                    String isBinding = jsonObject.getString("flag");
                    // The member is saved only when both account and flag are non-empty; flag "1"
                    // marks it bound, and it is stored as a quick-type member with an empty
                    // password.
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(isBinding)) {
                        loginResult.setAccounts(account);
                        UserPrefs.setUserName(account);
                        boolean bindAccount = false;
                        if (isBinding.equals("1"))
                            bindAccount = true;
                        MemberStore.getInstance().saveMember(account, "", MemberStore.USER_TYPE_QUICK, bindAccount);
                        loginResult.setBindUser(bindAccount);
                    }
                    String uid = jsonObject.getString("uid");
                    if (!TextUtils.isEmpty(uid))
                        UserPrefs.setUserId(uid);
                    String sid = jsonObject.getString("sid");
                    if (!TextUtils.isEmpty(sid)) {
                        UserPrefs.setUserSid(sid);
                        loginResult.setUserSID(sid);
                    }
                    // A guest login clears any stored third-party id and sid.
                    UserPrefs.setFbUserId("");
                    UserPrefs.setFbUserSid("");
                } else {
                    loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                    loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.GUEST);
                    loginResult.setBindUser(false);
                    if ("GuestWithoutDID".equals(loginResult.getImpResultStatus())) {
                        ResponseChecker.showToast(activity.getString(R.string.yr_sdk_permission_states_phone, Manifest.permission.READ_PHONE_STATE));
                        loginResult.setErrorInfo(Manifest.permission.READ_PHONE_STATE);
                    }
                }
                dismiss = true;

            } else if (REQUEST_LOGIN.equals(flags[0])) {
                if (ResponseChecker.handleResponse(output, resultCodes, descriptions)) {

                    JSONObject jsonObject = new JSONObject(output);
                    String sid = jsonObject.getString("sid");
                    loginResult.setImpResultStatus(jsonObject.getString("status"));
                    if (!TextUtils.isEmpty(sid)) {
                        UserPrefs.setUserSid(sid);
                        loginResult.setUserSID(sid);
                    }
                    SDKLoggerUtil.getLogger().e(TAG, "login info Verification  ok!");

                    // After a successful check the stored credentials and current user name are
                    // saved again.
                    MemberStore.getInstance().addMember(member.getUserName(), member.getUserPassword());
                    UserPrefs.setUserName(member.getUserName());

                    loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                    loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.ACCOUNTS);
                    loginResult.setAccounts(member.getUserName());
                    loginResult.setBindUser(true);
                    String uid = jsonObject.getString("uid");
                    // Stored third-party data is kept only when its id equals the returned uid: a
                    // different id clears both id and sid, and a match refreshes the sid if one
                    // came back. Example: stored id "42", returned uid "42" and sid "abc" set the
                    // third-party sid to "abc".
                    if (!TextUtils.isEmpty(uid)) {
                        UserPrefs.setUserId(uid);
                        String fbUserId = UserPrefs.getFbUserId();
                        if (!Utility.isNullOrEmpty(fbUserId)) {
                            if (!fbUserId.equals(uid)) {
                                UserPrefs.setFbUserId("");
                                UserPrefs.setFbUserSid("");
                            } else {
                                if (!Utility.isNullOrEmpty(sid)) {
                                    UserPrefs.setFbUserSid(sid);
                                }
                            }
                        }
                    }
                } else {
                    loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                    loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.ACCOUNTS);
                    loginResult.setBindUser(false);
                }
                dismiss = true;
            }
            if (sdkUserBehaviorListener != null && !TextUtils.isEmpty(output)) {//无返回时由下方统一处理
                // The listener hears about both success and failure; the success toast and the
                // "af_login" event fire only on success.
                if (loginResult.getLoginStatus() == GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED) {
                    ResponseChecker.showToast(activity.getString(R.string.yr_sdk_loginsuccess));
                    AppsFlyerLib.getInstance().trackEvent(activity, "af_login", null);
                }
                sdkUserBehaviorListener.onLogin(loginResult);
                if (dismiss)
                    dismissDialog();
            }
        } catch (Exception e) {
            SDKLoggerUtil.getLogger().e(TAG, "Exception msg:" + e.getMessage());
            output = null;//解析失败按无返回处理：通知登录失败并重新打开登录框
        }

        // Handles an empty reply and any exception above: reports failure with the login type
        // taken from the tag, closes this dialog and reopens LoginDialog. An unrecognised tag
        // leaves the login type unset.
        if (output == null || output.equals("")) {
            loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
            if (REQUEST_LOGIN.equals(flags[0])) {
                loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.ACCOUNTS);
            } else if (REQUEST_GUEST.equals(flags[0])) {
                loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.GUEST);
            }
            loginResult.setBindUser(false);
            if (sdkUserBehaviorListener != null) {
                sdkUserBehaviorListener.onLogin(loginResult);
            }
            dismissDialog();
            new LoginDialog(activity);
        }
    }
}
