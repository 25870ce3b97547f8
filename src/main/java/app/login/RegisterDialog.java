/*
 * Shows an account form used in three modes: creating a new account, or binding a credential to a
 * guest or Facebook identity. The constructor builds the row list, inflates the layout and creates
 * the dialog. In register mode it also asks the server for a user id, which onHttpResult stores in
 * UserPrefs so that submitRegister can send it later. The submit button runs validateInput and
 * then submitRegister. Both network replies come back to onHttpResult, which tells them apart by
 * the first tag. One static dialog is shared by every instance, so opening a new one closes the
 * old one.
 */
package app.login;

import gamesdk.callback.HttpResultListener;
import app.http.NetRequest;
import app.http.RequestCodes;
import app.http.ResponseChecker;
import gamesdk.pair.RequestParams;
import model.DialogItem;
import adapter.LoginInputAdapter;
import storage.MemberStore;
import storage.UserPrefs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.Member;
import com.yr.gamesdk.bean.RegisterResult;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.DialogUtil;
import com.yr.gamesdk.utils.ParamSigner;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import com.yr.gamesdk.widget.DeleteEditText;
import com.yr.gamesdk.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class RegisterDialog implements HttpResultListener {

    private static final String TAG = RegisterDialog.class.getSimpleName();
    private static final String REGISTER_TAG = "register";
    private static final String DISTRIBUTE_USER_TAG = "DistributeUser";

    private Activity activity;
    private List<DialogItem> items;
    private View rootView;
    //列表展示对象
    private ListViewForScrollView lv;
    //弹出框对象
    private static Dialog dialog;
    private Member member;
    /**
     * One of the TYPE_ constants, fixed in the constructor. The click handlers and onHttpResult
     * read it to pick the title, the request URL and whether the Facebook prefs are written.
     */
    private int type;
    /**
     * Agreement checkbox, bound only in register mode and null otherwise, so it is read only when
     * type is TYPE_REGISTER.
     */
    private CheckBox cb;
    /**
     * These fields are filled in by the runnable posted in initViews, so they stay null until the
     * list has laid out its rows.
     */
    DeleteEditText accountEt;
    DeleteEditText passwordEt;
    DeleteEditText emailEt;

    //绑定类型
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_BIND_ACCOUNT = 2;
    public static final int TYPE_BIND_FB = 3;

    /**
     * Set by onHttpResult for register and bind replies. Only when it is true is the dialog
     * dismissed, so a failed attempt leaves the form open for a retry.
     */
    boolean registerSuccess;

    LoginInputAdapter adapter;

    /**
     * Defaults to plain registration with no member.
     */
    public RegisterDialog(Activity activity) {
        this(activity, TYPE_REGISTER, null);
    }

    /**
     * Closes any dialog still showing from an earlier instance first, because the static field can
     * track only one.
     */
    public RegisterDialog(Activity activity, int type, Member member) {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        this.activity = activity;
        this.type = type;
        items = new ArrayList<>();
        this.member = member;

        // initViews reads the rows back by position: 0 is the account, 1 the password and 2 the
        // email. This order must match its getChildAt calls.
        items.add(new DialogItem(R.mipmap.yr_sdk_icon_user, 0, true, 2, R.string.yr_sdk_login_hint, 18));
        items.add(new DialogItem(R.mipmap.yr_sdk_icon_password, R.mipmap.yr_sdk_icon_eye, false, 3, R.string.yr_sdk_login_pwd_hint, 18));

        if (this.type == TYPE_BIND_FB || this.type == TYPE_BIND_ACCOUNT) {
            items.add(new DialogItem(R.mipmap.yr_sdk_icon_email, 0, true, 4, R.string.yr_sdk_tips_email_hint, 0, false));
        } else {
            items.add(new DialogItem(R.mipmap.yr_sdk_icon_email, 0, true, 4, R.string.yr_sdk_tips_email_hint, 0));
        }

        showDialog();
    }

    /**
     * Wires up the inflated view before the dialog exists, then builds the dialog around it.
     */
    private void showDialog() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.yr_sdk_activity_dialog_login, null);
        //初始化View
        initViews();
        //创建对话框
        dialog = DialogUtil.createFixedHeightDialog(activity, rootView);

        // Only registration fetches a server-assigned user id ahead of submit. The reply arrives
        // in onHttpResult under DISTRIBUTE_USER_TAG.
        if (this.type == TYPE_REGISTER) {
            requestDistributeUser();
        }
    }

    private void initViews() {
        TextView title = (TextView) rootView.findViewById(R.id.yr_sdk_tv_title);
        // The layout is shared with the login form, so the Facebook login block and the bottom
        // info are hidden here.
        rootView.findViewById(R.id.yr_sdk_ll_fb_login).setVisibility(View.GONE);
        rootView.findViewById(R.id.yr_sdk_bottom_info).setVisibility(View.GONE);

        TextView systemLogin = (TextView) rootView.findViewById(R.id.yr_sdk_tv_system_login);
        final View finalSystemLogin = rootView.findViewById(R.id.yr_sdk_re_system_login);

        if (this.type == TYPE_REGISTER) {
            title.setText(R.string.yr_sdk_register_titile);
            systemLogin.setText(R.string.yr_sdk_register);

            cb = (CheckBox) rootView.findViewById(R.id.yr_sdk_cb_user_prot);

            final View ll_user_prot = rootView.findViewById(R.id.ll_user_prot);
            ll_user_prot.setVisibility(View.VISIBLE);
            // Starts checked, so the submit button begins enabled. Unchecking disables it and
            // swaps its background.
            cb.setChecked(true);

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        finalSystemLogin.setEnabled(true);
                        finalSystemLogin.setBackgroundResource(R.mipmap.yr_sdk_btn_login);
                    } else {
                        finalSystemLogin.setEnabled(false);
                        finalSystemLogin.setBackgroundResource(R.mipmap.yr_sdk_btn_notregister);
                    }
                }
            });

            ll_user_prot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the agreement row opens the contract page in a WebDialog.
                    new WebDialog(activity, R.string.yr_sdk_register_service_tile, RequestCodes.contractUrl);
                }
            });
        } else if ((this.type == TYPE_BIND_FB) || (this.type == TYPE_BIND_ACCOUNT)) {
            title.setText(R.string.yr_sdk_bind_titile);
            systemLogin.setText(R.string.yr_sdk_sure);
        }

        // Bind modes send the same fields as registration. They pick the Facebook or guest bind
        // URL and tag the request "bind", so onHttpResult shows the bind message.
        finalSystemLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    if (type == TYPE_REGISTER) {
                        submitRegister(RequestCodes.registerPhoneUrl, REGISTER_TAG);
                    } else if ((type == TYPE_BIND_ACCOUNT) || (type == TYPE_BIND_FB)) {
                        submitRegister(type == TYPE_BIND_FB ? RequestCodes.fbBindUrl : RequestCodes.guestBindUrl, "bind");
                    }
                }
            }
        });
        lv = (ListViewForScrollView) rootView.findViewById(R.id.yr_sdk_lv_border);
        adapter = new LoginInputAdapter(activity, items);
        lv.setAdapter(adapter);


        //列表布局完成后再读取各行的输入框
        lv.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the list has laid out, because getChildAt returns null before the
                // rows exist. Until then validateInput sees null fields and returns false.
                accountEt = (DeleteEditText) lv.getChildAt(0).findViewById(R.id.yr_sdk_login_item_login_edtext);
                if (type == TYPE_BIND_ACCOUNT) {
                } else if (type == TYPE_BIND_FB) {
                }
                passwordEt = (DeleteEditText) lv.getChildAt(1).findViewById(R.id.yr_sdk_login_item_login_edtext);
                emailEt = (DeleteEditText) lv.getChildAt(2).findViewById(R.id.yr_sdk_login_item_login_edtext);
            }
        });

        rootView.findViewById(R.id.yr_sdk_iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back arrow: after registration it reopens the login dialog. After a bind it
                // reopens the come-back dialog for the last logged-in member, and if no member is
                // stored, nothing replaces this dialog.
                dismissDialog();
                if (type == TYPE_REGISTER) {
                    new LoginDialog(activity);
                } else if ((type == TYPE_BIND_ACCOUNT) || (type == TYPE_BIND_FB)) {
                    Member member = MemberStore.getInstance().getLastLoginMember();
                    if (null != member)
                        new ComeBackDialog(activity, member);
                }
            }
        });
    }


    /**
     * Sends the trimmed form values plus the app and channel ids. The uid comes from UserPrefs,
     * which in register mode holds the distribute-user reply only if that reply has already
     * arrived. The flags carry REGISTER_TAG, the mode tag, uid, account and password in that
     * order, and onHttpResult reads tags 1 to 4 by index, so this order must not change.
     */
    private void submitRegister(String addressUrl, String tag) {
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);
        String uid = UserPrefs.getUserId();
        params.put("uid", uid);
        String password = passwordEt.getText().toString().trim();
        params.put("password", password);
        String account = accountEt.getText().toString().trim();
        params.put("account", account);
        params.put("email", emailEt.getText().toString().trim());
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", "");
        // ParamSigner adds the common parameters to the built set, and the returned set is what
        // gets posted.
        RequestParams params1 = ParamSigner.addCommonParams(params);
        SDKLoggerUtil.getLogger().e("request-url:" + addressUrl);
        NetRequest.create()
                .setFlags(REGISTER_TAG, tag, uid, account, password)
                .showDialog(activity, false)
                .setParams(params1)
                .postJson(addressUrl, this);
    }


    /**
     * Asks for a server user id, sending only app id, type and channel. onHttpResult stores any
     * non-empty uid from the reply.
     */
    private void requestDistributeUser() {
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", "");
        RequestParams params1 = ParamSigner.addCommonParams(params);
        NetRequest.create().setFlags(DISTRIBUTE_USER_TAG)
                .setParams(params1)
                .postJson(RequestCodes.distributeUserUrl, this);

    }


    /**
     * Checks the fields in a fixed order, shows a toast for the first failure only, and returns
     * true only when all checks pass. Account and password are trimmed and must each be 6 to 18
     * characters long. The account may hold only letters, digits and underscores, so "ab_12" fails
     * on length and "abc-123" fails on the pattern. Returns false while the fields are still null.
     */
    public boolean validateInput() {
        if (null != accountEt && null != passwordEt) {
            String accountStr = accountEt.getText().toString().trim();
            String passwordStr = passwordEt.getText().toString().trim();
            if (0 == accountStr.length()) {
                Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_login_input_user_blank),
                        Toast.LENGTH_SHORT).show();
            } else if (accountStr.length() < 6 || accountStr.length() > 18) {
                Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_tips_account_hint),
                        Toast.LENGTH_SHORT).show();
            } else if (!accountStr.matches("^[A-Z_a-z0-9]{1,}$")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_accferror),
                        Toast.LENGTH_SHORT).show();
            } else if (0 == passwordStr.length()) {
                Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_login_input_pwd_blank),
                        Toast.LENGTH_SHORT).show();
            } else if (passwordStr.length() < 6 || passwordStr.length() > 18) {
                Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_tips_pwd_hint),
                        Toast.LENGTH_SHORT).show();
            } else {
                // An empty email is allowed; only non-empty input is checked for validity.
                if (null != emailEt) {
                    String emailStr = emailEt.getText().toString().trim();
                    if (emailEt.length() > 0 && !DialogUtil.isEmailValid(emailStr)) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_please_input_valid_email),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // The agreement checkbox matters only in register mode, the only mode where cb is
                // bound.
                if ((type == TYPE_REGISTER) && !cb.isChecked()) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_register_user_agreement),
                            Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static, so other dialogs can close the current one. It clears the shared field even when
     * nothing is showing.
     */
    public static void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onHttpResult(String response, int status, String[] tags, String errMsg) {
        try {
            if (REGISTER_TAG.equals(tags[0])) {
                GameSDKUserBehaviorListener sdkUserBehaviorListener = YRGameSDKManager.getInstance()
                        .getSdkUserBehaviorListener();
                RegisterResult registerResult = new RegisterResult();
                if (ResponseChecker.handleResponse(response, status, errMsg)) {
                    JSONObject json = JSONObject.parseObject(response);
                    String sid = json.getString("sid");
                    String impResultStatus = json.getString("status");
                    String requestUserId = tags[2];
                    // A uid key in the reply wins over the uid that was sent. If the key exists
                    // but is empty, nothing is stored and the request uid is not used instead. For
                    // example, a reply of {"uid":""} with request uid "42" leaves the stored user
                    // id unchanged.
                    if (json.containsKey("uid")) {
                        String resultUserId = json.getString("uid");
                        if (!Utility.isNullOrEmpty(resultUserId)) {
                            UserPrefs.setUserId(resultUserId);
                            if (type == TYPE_BIND_FB) {
                                UserPrefs.setFbUserId(resultUserId);
                            }
                        }
                    } else if (!Utility.isNullOrEmpty(requestUserId)) {
                        UserPrefs.setUserId(requestUserId);

                        if (type == TYPE_BIND_FB) {
                            UserPrefs.setFbUserId(requestUserId);
                        }
                    }
                    if (!Utility.isNullOrEmpty(sid)) {
                        registerResult.setUserSID(sid);
                        UserPrefs.setUserSid(sid);
                        if (type == TYPE_BIND_FB) {
                            UserPrefs.setFbUserSid(sid);
                        }
                    }
                    if (!Utility.isNullOrEmpty(impResultStatus)) {
                        registerResult.setImpResultStatus(impResultStatus);
                    }
                    // Username and password come from the request flags, not the reply, so they
                    // are exactly what the user typed.
                    String username = tags[3];
                    String password = tags[4];
                    registerResult.setAccounts(username);
                    UserPrefs.setUserName(username);
                    MemberStore.getInstance().addMember(username, password);
                    registerResult.setRegisterStatus(GameSDKUserBehaviorListener.Status.REGISTER_TYPE_SUCCEED);
                    String tag = tags[1];
                    String alertMsg = "";
                    if (!Utility.isNullOrEmpty(tag)) {
                        // The mode tag picks the message. "bind" shows the bind success toast, and
                        // REGISTER_TAG also reports a completed-registration event to AppsFlyer.
                        if (tag.equals("bind")) {
                            alertMsg = activity.getString(R.string.yr_sdk_accountbindsuccess);
                            ResponseChecker.showToast(alertMsg);
                        } else if (tag.equals(REGISTER_TAG)) {
                            //上传注册事件
                            AppsFlyerLib.getInstance().trackEvent(activity, "af_complete_registration", null);
                            alertMsg = activity.getString(R.string.yr_sdk_registersuccess);
                            ResponseChecker.showToast(alertMsg);
                        }
                    }
                    registerSuccess = true;
                    // A successful register or guest bind clears the stored Facebook uid and sid.
                    // Only a Facebook bind keeps them, having just set them above.
                    if (type != TYPE_BIND_FB) {
                        UserPrefs.setFbUserSid("");
                        UserPrefs.setFbUserId("");
                    }
                } else {
                    registerSuccess = false;
                    registerResult.setErrorInfo("fail");
                    registerResult.setRegisterStatus(GameSDKUserBehaviorListener.Status
                            .REGISTER_TYPE_FAIRLY);
                }
                // The listener, if set, hears about both success and failure before the dialog is
                // closed.
                if (null != sdkUserBehaviorListener) {
                    sdkUserBehaviorListener.onRegister(registerResult);
                }
                if (registerSuccess) {
                    dismissDialog();
                }
            } else if (DISTRIBUTE_USER_TAG.equals(tags[0])) {
                // Distribute-user reply: a non-empty uid is stored, so a later submitRegister
                // sends it.
                if (ResponseChecker.handleResponse(response, status, errMsg)) {
                    JSONObject json = JSONObject.parseObject(response);
                    String uid = json.getString("uid");
                    if (!TextUtils.isEmpty(uid)) {
                        UserPrefs.setUserId(uid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
