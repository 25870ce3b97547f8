/*
 * Builds and runs the account login dialog. It prefills the most recently used stored account and
 * lets the user pick or delete saved accounts from a dropdown popup, or move to the register,
 * change-password or Facebook login flows. Account and guest logins are sent as signed JSON posts
 * with this object as the callback. onHttpResult tells the two apart by the first flag string,
 * saves session data to UserPrefs and MemberStore, and reports a LoginResult to the SDK's user
 * behavior listener. The dialog lives in a static field, so building a new instance dismisses any
 * earlier one, and dismissDialog closes whichever is current.
 */
package app.login;

import app.http.RequestCodes;
import app.http.NetRequest;
import app.http.ResponseChecker;
import adapter.OptionListAdapter;
import gamesdk.callback.HttpResultListener;
import gamesdk.pair.RequestParams;
import storage.MemberStore;
import storage.UserPrefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.yr.gamesdk.widget.DeleteEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own HTTP callback; requestGuestLogin and requestLogin both pass this as the
 * listener, and every response comes back through onHttpResult.
 */
public class LoginDialog implements HttpResultListener {

    /**
     * First flag of guest requests; onHttpResult compares extras[0] against it to choose the guest
     * branch.
     */
    private static final String GUEST_REQUEST = "req_guest";

    /**
     * Flag for account logins; requestLogin sends the trimmed user name and password as the second
     * and third flags, so the success branch can store exactly the values that were sent.
     */
    private static final String LOGIN_REQUEST = "req_login";

    private View accountContainer;

    private View anchorView;

    /**
     * Saved user names shown in the dropdown, in the same order as the adapter rows; loadAccounts
     * rebuilds it and onItemDelete removes entries by row position.
     */
    private List<String> accountList = new ArrayList();

    private OptionListAdapter accountAdapter;

    /**
     * Number of stored accounts found by the last loadAccounts call; the arrow button opens the
     * popup only while this is above zero.
     */
    public int accountCount = 0;

    private Activity activity;

    /**
     * Static, so only one login dialog is live across all instances; the constructor and
     * dismissDialog both reset it to null.
     */
    private static Dialog dialog;

    /**
     * True while the dropdown arrow points down; the arrow click toggles it, and the popup's
     * dismiss listener and both item callbacks set it back to true.
     */
    private boolean dropdownHidden = true;


    private DeleteEditText userNameEdit;
    private DeleteEditText passwordEdit;

    private ImageView moreImageView;

    /**
     * Current dropdown popup; showAccountPopup replaces it with a fresh one on every open, and it
     * stays null until the first open.
     */
    private PopupWindow accountPopup;

    private View popupView;

    /**
     * Inflated dialog content; its measured height sets the popup height and is saved to UserPrefs
     * after the first layout.
     */
    private View rootView;
    private static final String TAG = LoginDialog.class.getSimpleName();

    /**
     * Wrong-password counter; it is reset to zero on account selection, deletion and successful
     * login, and written to the log on failed logins.
     */
    private int pwdMistakeCount = 0;
    /**
     * Makes the global layout listener save the dialog height only on the first layout pass.
     */
    private boolean firstLayout = true;

    /**
     * Dismisses and drops any dialog left by an earlier instance before building this one, because
     * the dialog field is shared by all instances.
     */
    public LoginDialog(Activity activity) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        this.activity = activity;
        initDialog();
    }

    private void initDialog() {
        SDKLoggerUtil.getLogger().i("open login dialog!");
        rootView = LayoutInflater.from(activity).inflate(R.layout.yr_sdk_login_dialog, null);
        // Views must be bound before fillLastAccount runs, because it writes into the edit fields
        // and the arrow view.
        initViews();
        fillLastAccount();

        dialog = DialogUtil.createDialogByOrientation(activity, rootView);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SDKLoggerUtil.getLogger().i("close login dialog!");
                }
            });
        }

        // The height is read in a layout listener because getHeight returns 0 before the first
        // layout pass; firstLayout stops later passes from overwriting the saved value.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    UserPrefs.setDialogHeight(rootView.getHeight());
                    firstLayout = false;
                }

            }
        });
    }

    private void initViews() {
        TextView textView = rootView.findViewById(R.id.yr_sdk_tv_title);
        textView.setText(R.string.yr_sdk_login_tile);

        userNameEdit = rootView.findViewById(R.id.yr_sdk_login_item_login_ed_use);
        passwordEdit = rootView.findViewById(R.id.yr_sdk_login_item_login_ed_pwd);
        // Caps both fields at 18 characters while typing, the same upper bound that
        // validatePassword and isAccountInvalid check after trimming.
        InputFilter[] filters = {new InputFilter.LengthFilter(18)};
        userNameEdit.setFilters(filters);
        passwordEdit.setFilters(filters);
        // The password variation only masks input when it is combined with TYPE_CLASS_TEXT.
        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        userNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard out of full-screen extract mode; the user name
        // field offers a Next action and the password field a Done action.
        passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        userNameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        accountContainer = rootView.findViewById(R.id.yr_sdk_re_account);
        moreImageView = rootView.findViewById(R.id.yr_sdk_login_item_iv_more_use);
        moreImageView.setImageResource(R.mipmap.yr_sdk_icon_down);
        // Stays invisible until fillLastAccount finds at least one stored account.
        moreImageView.setVisibility(View.INVISIBLE);
        moreImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The first tap turns the arrow up and opens the popup only when accounts exist;
                // the next tap only turns the arrow back down and resets the flag.
                if (dropdownHidden) {
                    moreImageView.setImageResource(R.mipmap.yr_sdk_icon_up);
                    if (accountCount > 0) {
                        showAccountPopup(true);
                    }
                    dropdownHidden = false;
                } else {
                    moreImageView.setImageResource(R.mipmap.yr_sdk_icon_down);
                    dropdownHidden = true;
                }
            }
        });
        userNameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Erasing the whole user name also clears the password, so a prefilled password does
            // not remain once its account is gone.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    passwordEdit.setText("");
                }
            }
        });

        rootView.findViewById(R.id.yr_sdk_login_item_iv_change_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed user name, which may be empty, is handed to the change-password
                // dialog; this dialog closes after the new one is created.
                String account = userNameEdit.getText().toString().trim();
                new ChangePasswordDialog(activity, account);
                dismissDialog();
            }
        });
        rootView.findViewById(R.id.yr_sdk_re_system_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the login request only when both fields pass the local checks; the first
                // failing check shows its own toast.
                if (validatePassword()) {
                    requestLogin();
                }
            }
        });
        rootView.findViewById(R.id.yr_sdk_ll_fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the Facebook login through the helper and closes this dialog at once;
                // nothing in this class waits for that result.
                FacebookLoginHelper facebookLoginHelper = FacebookLoginHelper.getInstance();
                facebookLoginHelper.login(activity);
                facebookLoginHelper.resumeLogin();
                dismissDialog();
            }
        });
        rootView.findViewById(R.id.yr_sdk_tv_tourist_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guest login needs no typed input, so it skips validation.
                requestGuestLogin();
            }
        });

        rootView.findViewById(R.id.yr_sdk_tv_use_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RegisterDialog(activity);
                dismissDialog();
            }
        });
        // Hides the left title button on the login screen.
        rootView.findViewById(R.id.yr_sdk_iv_title_left).setVisibility(View.GONE);
    }

    /**
     * Identifies the guest by the device id from UniqueIdentifierUtil, with nsid and ext left
     * empty. ParamSigner.addCommonParams runs last, after all fields are set, and its result
     * replaces params before sending. The single GUEST_REQUEST flag is what routes the response.
     */
    private void requestGuestLogin() {
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);
        params.put("nuid", UniqueIdentifierUtil.getId());
        params.put("nsid", "");
        params.put("userType", "1");
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", "");
        params = ParamSigner.addCommonParams(params);
        NetRequest.create()
                .setFlags(new String[]{GUEST_REQUEST})
                .showDialog(activity, false)
                .setParams(params)
                .postJson(RequestCodes.guestUrl, this);
    }

    /**
     * Posts the trimmed user name and password to the login endpoint. Because the same values also
     * travel in the flags, onHttpResult stores what was sent even if the fields change while the
     * request is pending.
     */
    private void requestLogin() {
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);

        String userName = this.userNameEdit.getText().toString().trim();
        params.put("account", userName);

        String userPwd = this.passwordEdit.getText().toString().trim();
        params.put("password", userPwd);
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", "");
        params = ParamSigner.addCommonParams(params);
        NetRequest.create()
                .setFlags(LOGIN_REQUEST, userName, userPwd)
                .showDialog(activity, false)
                .setParams(params)
                .postJson(RequestCodes.loginUrl, this);
    }

    /**
     * Shows the field's right-hand drawable only while the field has focus and holds text; losing
     * focus always hides it.
     */
    public void bindFocusListener(final DeleteEditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (editText.getText().length() > 0) {
                        editText.setmDrawableRight(true);
                    } else {
                        editText.setmDrawableRight(false);
                    }
                } else {
                    editText.setmDrawableRight(false);
                }
            }
        });
    }

    /**
     * Does nothing for a null field; otherwise it focuses the field through DialogUtil, then asks
     * the input method service to show the soft keyboard.
     */
    public void showKeyboard(EditText editText) {
        if (editText != null) {
            DialogUtil.requestEditFocus(editText);
            ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(editText, 0);
        }
    }

    /**
     * With no stored accounts, this focuses the user name field. Otherwise it shows the dropdown
     * arrow, fills both fields from the last login account and focuses the password with the
     * cursor at the end. Focus is posted 200 ms later because this method runs before initDialog
     * creates the dialog.
     */
    private void fillLastAccount() {
        loadAccounts();
        if (accountCount <= 0) {
            rootView.postDelayed(new Runnable() {
                public void run() {
                    DialogUtil.requestEditFocus(userNameEdit);
                }
            }, 200L);
        } else {
            pwdMistakeCount = 0;

            // 显示账号选择指示图标
            moreImageView.setVisibility(View.VISIBLE);
            final Member member = MemberStore.getInstance()
                    .getLastLoginAccount();
            // Accounts can exist without a last-login entry; then both fields stay empty, but the
            // dropdown is still offered.
            if (member != null) {
                userNameEdit.setText(member.getUserName());
                passwordEdit.setText(member.getUserPassword());
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.requestEditFocus(passwordEdit);
                        //光标移动到末尾
                        passwordEdit.setSelection(passwordEdit.length());
                    }
                }, 200L);
            }
        }


    }

    /**
     * 加载数据库存储的账号列表
     */
    public List<Member> loadAccounts() {
        // accountCount is reset to 0 first, so a null list counts as no accounts. accountList is
        // rebuilt only when at least one account exists; an empty or null result leaves its
        // earlier contents in place. The store's list is returned as is and may be null.
        List<Member> accounts = MemberStore.getInstance().getAccountMembers();
        accountCount = 0;
        if (accounts != null) {
            accountCount = accounts.size();
            if (accountCount > 0) {
                accountList.clear();
                for (int i = 0; i < accountCount; i++) {
                    Member item = accounts.get(i);
                    accountList.add(item.getUserName());
                }

            }
        }

        return accounts;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * When show is true, any open popup is dismissed and a new popup and adapter are built from
     * the current accountList, so deletions show up on the next open. When show is false, only an
     * existing popup is dismissed.
     */
    public void showAccountPopup(boolean show) {
        if (show) {
            if (this.accountPopup != null) {
                if (this.accountPopup.isShowing()) {
                    this.accountPopup.dismiss();
                }
                this.accountPopup = null;
            }
            if (this.popupView != null) {
                this.popupView = null;
            }
            this.popupView = this.activity.getLayoutInflater()
                    .inflate(R.layout.yr_sdk_float_pwd_listview, null);
            ListView listView = (ListView) this.popupView.findViewById(R.id.yr_sdk_pwd_listview);
            this.accountAdapter = new OptionListAdapter(this.activity, this.accountList);
            this.accountAdapter.setListener(pwdItemListener);
            listView.setAdapter(this.accountAdapter);
            this.popupView.setVisibility(View.VISIBLE);
            // The popup is half the dialog's height and 99% of the account row's width; for a 600
            // px root and a 500 px row that gives a 495 by 300 px popup.
            int h = (int) (rootView.getHeight() * 0.5);
            this.accountPopup = new PopupWindow(this.popupView, (int) (this.accountContainer.getWidth() * 0.99), h, true);
            this.popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = this.popupView.getMeasuredWidth();
            int height = this.popupView.getMeasuredHeight();
            int[] accLoc = new int[2];
            // Setting a non-null background is what lets outside touches dismiss the popup on
            // older platform versions.
            this.accountPopup.setBackgroundDrawable(new BitmapDrawable());
            this.accountPopup.setOutsideTouchable(true);
            // Dismissal from any cause turns the arrow down and resets the flag, which keeps the
            // toggle in step with the popup.
            this.accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    moreImageView.setImageResource(R.mipmap.yr_sdk_icon_down);
                    dropdownHidden = true;
                }
            });

            this.accountPopup.setFocusable(true);
            this.accountContainer.getLocationOnScreen(accLoc);
            // Opens the popup directly below the account row.
            this.accountPopup.showAsDropDown(this.accountContainer);
            this.accountPopup.update();
        } else if (this.accountPopup != null) {
            this.accountPopup.dismiss();
            this.accountPopup.setFocusable(false);
        }
    }


    /**
     * Handles taps on dropdown rows; each position indexes accountList, the list the adapter was
     * built from.
     */
    private OptionListAdapter.OnOptionClickListener pwdItemListener = new OptionListAdapter.OnOptionClickListener() {
        @Override
        public void onItemClick(int position) {
            // Looks the saved member up by user name; if the store no longer has it, the fields
            // stay as they are, but the popup still closes and focus still moves.
            Member member = MemberStore.getInstance().findMember(accountList.get(position));
            if (member != null) {
                passwordEdit.setText(member.getUserPassword());
                pwdMistakeCount = 0;
                userNameEdit.setText(member.getUserName());
                // Calls addMember with the stored name and password, the same call a successful
                // login makes.
                MemberStore.getInstance().addMember(member.getUserName(), member.getUserPassword());
            }

            showAccountPopup(false);
            //光标移动到末尾
            DialogUtil.requestEditFocus(passwordEdit);
            passwordEdit.setSelection(passwordEdit.length());
            userNameEdit.setmDrawableRight(false);
            moreImageView.setImageResource(R.mipmap.yr_sdk_icon_down);
            dropdownHidden = true;

        }

        @Override
        public void onItemDelete(int position) {
            // Guards against an empty list; the account is removed from the store first, then from
            // the list at the same position, so list and adapter stay aligned.
            if (accountList.size() > 0) {
                MemberStore.getInstance().removeMember(accountList.get(position));
                accountList.remove(position);

                if (accountAdapter != null) {
                    accountAdapter.notifyDataSetChanged();
                }
            }
            showAccountPopup(false);
            DialogUtil.requestEditFocus(userNameEdit);
            pwdMistakeCount = 0;

            // Clearing the user name also fires the text watcher, which clears the password too.
            userNameEdit.setText("");
            passwordEdit.setText("");
            moreImageView.setImageResource(R.mipmap.yr_sdk_icon_down);
            dropdownHidden = true;
            // Hides the arrow once the last saved account is deleted.
            if (accountList.size() == 0) {
                moreImageView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 隐藏登录对话框
     */
    public static void dismissDialog() {
        // Static, so other dialogs and callbacks can close the login dialog without an instance;
        // the field is always nulled, even if the dialog was already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }


    /**
     * Returns true only when the account passes isAccountInvalid and the trimmed password is 6 to
     * 18 characters long. A blank password only shows a toast. A 5-character password shows the
     * length hint and also empties the field.
     */
    protected boolean validatePassword() {
        if (isAccountInvalid()) {
            return false;
        } else if (this.passwordEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(this.activity, this.activity.getResources()
                    .getString(R.string.yr_sdk_login_input_pwd_blank), Toast.LENGTH_SHORT).show();
            return false;
        } else if (this.passwordEdit.getText().toString().trim().length() > 18
                || this.passwordEdit.getText().toString().trim().length() < 6) {
            Toast.makeText(this.activity, this.activity.getResources()
                    .getString(R.string.yr_sdk_login_pwd_hint), Toast.LENGTH_SHORT).show();
            this.passwordEdit.setText("");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks run in order: blank, trimmed length outside 6 to 18, then any character other than a
     * letter, digit or underscore. Only the first failing check shows its toast. For example, "ab"
     * fails on length, and "user.name" (9 characters) fails on characters.
     */
    private boolean isAccountInvalid() {
        boolean invalid = false;
        if (this.userNameEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(this.activity, this.activity.getResources()
                    .getString(R.string.yr_sdk_login_input_user_blank), Toast.LENGTH_SHORT).show();
            invalid = true;
        } else if (this.userNameEdit.getText().toString().trim().length() > 18
                || this.userNameEdit.getText().toString().trim().length() < 6) {
            Toast.makeText(this.activity, this.activity.getResources()
                    .getString(R.string.yr_sdk_login_hint), Toast.LENGTH_SHORT).show();
            invalid = true;
        } else if (!this.userNameEdit.getText().toString().trim().matches("^[A-Z_a-z0-9]{1,}$")) {
            Toast.makeText(this.activity, this.activity.getResources()
                    .getString(R.string.yr_sdk_accferror), Toast.LENGTH_SHORT).show();
            invalid = true;
        }
        return invalid;
    }

    /**
     * Handles both request kinds. needClose starts true and is set to false on every failure path
     * and for unknown flags, so the dialog closes only after a successful login. Any exception,
     * such as getString throwing on a missing JSON key, is caught and logged; that leaves the
     * dialog open and skips the listener call.
     */
    @Override
    public void onHttpResult(String response, int id, String[] extras, String errMsg) {
        try {
            boolean needClose = true;
            GameSDKUserBehaviorListener userBehaviorListener = YRGameSDKManager.getInstance()
                    .getSdkUserBehaviorListener();
            LoginResult loginResult = new LoginResult();
            // Guest success saves the returned account as a quick-type member with an empty
            // password and the bind state from flag, puts the uid and sid into preferences, and
            // then clears the saved Facebook ids.
            if (GUEST_REQUEST.equals(extras[0])) {
                // check response is valid
                if (ResponseChecker.handleResponse(response, id, errMsg)) {
                    JSONObject jo = new JSONObject(response);
                    loginResult.setImpResultStatus(jo.getString("status"));
                    loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                    loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.GUEST);
                    String account = jo.getString("account");
                    String flag = jo.getString("flag");
                    // account and flag are saved only when both are non-empty; getString has
                    // already thrown if either key is absent.
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(flag)) {
                        loginResult.setAccounts(account);
                        UserPrefs.setUserName(account);
                        boolean bindFlag = false;
                        // Any flag other than "1" counts as unbound; for example, "0" gives
                        // bindFlag false.
                        if (flag.equals("1")) {
                            bindFlag = true;
                        }
                        MemberStore.getInstance().saveMember(account, "", MemberStore.USER_TYPE_QUICK, bindFlag);
                        loginResult.setBindUser(bindFlag);
                    }
                    String uid = jo.getString("uid");
                    if (!TextUtils.isEmpty(uid)) {
                        UserPrefs.setUserId(uid);
                    }

                    String userSID = jo.getString("sid");

                    if (!TextUtils.isEmpty(userSID)) {
                        UserPrefs.setUserSid(userSID);
                        loginResult.setUserSID(userSID);
                    }
                    // A guest login always clears both stored Facebook values.
                    UserPrefs.setFbUserSid("");
                    UserPrefs.setFbUserId("");
                } else {
                    // 设置登录失败游客类型
                    loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                    loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.GUEST);
                    loginResult.setBindUser(false);
                    // On failure the dialog stays open so the user can try again.
                    needClose = false;
                }
            } else if (LOGIN_REQUEST.equals(extras[0])) {
                // check response is valid
                if (ResponseChecker.handleResponse(response, id, errMsg)) {
                    JSONObject jo = new JSONObject(response);
                    loginResult.setImpResultStatus(jo.getString("status"));
                    String userSID = jo.getString("sid");
                    if (!TextUtils.isEmpty(userSID)) {
                        UserPrefs.setUserSid(userSID);
                        loginResult.setUserSID(userSID);
                    }
                    SDKLoggerUtil.getLogger().e(TAG, "login info Verification  ok!");

                    // The name and password are read from the request flags, not from the fields.
                    String userName = extras[1];
                    String pwd = extras[2];
                    MemberStore.getInstance().addMember(userName, pwd);
                    UserPrefs.setUserName(userName);
                    loginResult.setAccounts(userName);
                    loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                    loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.ACCOUNTS);
                    loginResult.setBindUser(true);

                    // The stored Facebook sid is kept and refreshed only when the returned uid
                    // equals the saved Facebook user id. A different uid clears both Facebook
                    // values, and with no saved Facebook id they are left untouched.
                    String uid = jo.getString("uid");
                    if (!TextUtils.isEmpty(uid)) {
                        UserPrefs.setUserId(uid);
                        String fbUserId = UserPrefs.getFbUserId();

                        if (!Utility.isNullOrEmpty(fbUserId)) {
                            if (!fbUserId.equals(uid)) {//当前用户不同于上次fb登录的用户
                                UserPrefs.setFbUserId("");
                                UserPrefs.setFbUserSid("");
                            } else if (!Utility.isNullOrEmpty(userSID)) {
                                UserPrefs.setFbUserSid(userSID);
                            }
                        }

                    }
                    pwdMistakeCount = 0;
                    SDKLoggerUtil.getLogger().e(TAG, "login request end");

                } else {
                    // 设置登录失败账号类型
                    loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                    loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.ACCOUNTS);
                    loginResult.setBindUser(false);
                    needClose = false;
                    SDKLoggerUtil.getLogger().e(TAG, "pwdMistakeCount:" + pwdMistakeCount);

                    // Only a response whose status equals 91004 records PasswordError and opens
                    // the password error prompt; any other failure reports a plain failed result.
                    if (!Utility.isNullOrEmpty(response)) {
                        JSONObject jo = new JSONObject(response);
                        if (jo.getString("status").equals("91004")) {
                            loginResult.setErrorInfo("PasswordError");
                            SDKLoggerUtil.getLogger().e("pwdMistakeCount:" + pwdMistakeCount);
                            showPasswordErrorDialog();
                            needClose = false;
                        }

                    }

                }
            } else {
                needClose = false;
            }
            // Without a listener there is no toast, no tracking event and no dismissal, even after
            // a successful login.
            if (userBehaviorListener != null) {

                if (loginResult.getLoginStatus() == GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED) {
                    SDKLoggerUtil.getLogger().e(TAG, "loginResult LOGIN_TYPE_SUCCEED");
                    String loginSuccess = activity.getString(R.string.yr_sdk_loginsuccess);
                    ResponseChecker.showToast(loginSuccess);
                    // A successful login also shows a toast and logs an "af_login" tracking event
                    // before the listener is called.
                    AppsFlyerLib.getInstance().trackEvent(activity, "af_login", null);
                }

                userBehaviorListener.onLogin(loginResult);
                SDKLoggerUtil.getLogger().e(TAG, "loginResult isNeedClose:" + needClose);

                // Dismissal comes after onLogin, so the listener runs while the dialog is still
                // showing.
                if (needClose) {
                    dismissDialog();
                }
            } else {
                SDKLoggerUtil.getLogger().e(TAG, "sdkUserBehaviorListener  is null");
            }


        } catch (Exception e) {
            e.printStackTrace();
            SDKLoggerUtil.getLogger().e(TAG, "Exception msg:" + e.getMessage());

        }
    }

    /**
     * Builds a tips prompt from the settings layout. Cancel closes only the prompt; Confirm opens
     * the reset-password dialog for the current trimmed user name, then closes both the prompt and
     * the login dialog. The local dialog variable shadows the static field, so each button refers
     * to the prompt it belongs to.
     */
    private void showPasswordErrorDialog() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.yr_sdk_dialog_setting, null);
        final Dialog dialog = DialogUtil.createFixedHeightDialog(activity, view);
        TextView tilteTv = (TextView) view.findViewById(R.id.tv_dialog_title);
        tilteTv.setText(R.string.yr_sdk_tips);
        TextView tv = (TextView) view.findViewById(R.id.setting_TvTitle);
        tv.setText(R.string.yr_sdk_inputpwerr);
        View cancelBtn = view.findViewById(R.id.setting_BtnCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        View confirmBtn = view.findViewById(R.id.setting_BtnConfirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResetPasswordDialog(activity, userNameEdit.getText().toString().trim());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dismissDialog();
            }
        });
    }
}
