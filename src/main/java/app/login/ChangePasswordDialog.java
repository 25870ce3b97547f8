/*
 * Shows a password-change form in a fixed-height dialog, reusing the shared login layout with
 * three input rows (account, old password, new password) supplied to LoginInputAdapter. The
 * constructor first closes any dialog left by an earlier instance through the static field, then
 * inflates and wires the views. The edit-text references are looked up 200 ms later, once the list
 * has created its rows. Confirm runs validateInput and, if every check passes, posts a signed
 * request; on success onHttpResult saves the new credentials and reopens the login dialog, which
 * the back arrow also does.
 */
package app.login;

import app.http.NetRequest;
import app.http.RequestCodes;
import app.http.ResponseChecker;

import gamesdk.callback.HttpResultListener;

import gamesdk.pair.RequestParams;

import adapter.LoginInputAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yr.gamesdk.R;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.utils.DialogUtil;
import com.yr.gamesdk.utils.ParamSigner;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import com.yr.gamesdk.widget.DeleteEditText;
import com.yr.gamesdk.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import model.DialogItem;

import storage.MemberStore;

/**
 * 修改密码界面
 */

public class ChangePasswordDialog implements HttpResultListener {
    private static final String TAG = ChangePasswordDialog.class.getSimpleName();
    /**
     * Static so that a new instance or the static dismissDialog can close whichever
     * change-password dialog is currently showing; at most one is kept.
     */
    private static Dialog dialog;
    private View rootView;
    private Activity activity;
    private String account;
    /**
     * Sent as flags[0] with the request; onHttpResult acts only when the returned first flag
     * equals this tag.
     */
    private static final String REQUEST_CHANGE_PWD = "change_pwd";

    private ListViewForScrollView itemList;
    /**
     * Row definitions in fixed order: index 0 account, 1 old password, 2 new password. The delayed
     * lookup in initViews fetches the edit texts by these same child indexes.
     */
    private List<DialogItem> items;
    LoginInputAdapter itemAdapter;
    /**
     * These three stay null until the delayed runnable in initViews runs; validateInput returns
     * false while the account or old-password field is still null.
     */
    DeleteEditText accountEdit;
    DeleteEditText passwordEdit;
    DeleteEditText newPasswordEdit;


    public ChangePasswordDialog(Activity act, String account) {
        // Drop any dialog from an earlier instance before building a new one, so two password
        // dialogs are never open together.
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
        activity = act;
        items = new ArrayList<>();
        this.account = account;
        items.add(new DialogItem(R.mipmap.yr_sdk_icon_user, 0, true, 2, R.string.yr_sdk_inputaccout,18));
        items.add(new DialogItem(R.mipmap.yr_sdk_icon_password, R.mipmap.yr_sdk_icon_eye, false, 3, R.string.yr_sdk_login_oldpwd_hint, 18));
        items.add(new DialogItem(R.mipmap.yr_sdk_icon_password, R.mipmap.yr_sdk_icon_eye, false, 3, R.string.yr_sdk_login_newpwd_hint, 18));
        showDialog();
    }

    private void showDialog() {
        SDKLoggerUtil.getLogger().i("open change password dialog!");
        rootView = LayoutInflater.from(activity).inflate(R.layout.yr_sdk_activity_dialog_login, null);
        initViews();
        // The dialog is created only after initViews, so every view is wired before it is
        // displayed.
        dialog = DialogUtil.createFixedHeightDialog(activity, rootView);
    }

    private void initViews() {
        TextView title = (TextView) rootView.findViewById(R.id.yr_sdk_tv_title);
        title.setText(R.string.yr_sdk_chage_password);
        // The layout is shared with the login screen, so sections that do not belong to this form
        // are hidden.
        rootView.findViewById(R.id.yr_sdk_ll_fb_login).setVisibility(View.GONE);//隐藏FBBar
        rootView.findViewById(R.id.yr_sdk_bottom_info).setVisibility(View.GONE);//隐藏ItemBar
        itemList = (ListViewForScrollView) rootView.findViewById(R.id.yr_sdk_lv_border);
        itemAdapter = new LoginInputAdapter(activity, items);
        itemList.setAdapter(itemAdapter);
        // The list's row views exist only after the adapter has been laid out, so the lookup is
        // delayed 200 ms; getChildAt(i) follows the order of items.
        itemList.postDelayed(new Runnable() {
            @Override
            public void run() {
                accountEdit = (DeleteEditText) itemList.getChildAt(0).findViewById(R.id.yr_sdk_login_item_login_edtext);
                // Prefills the account passed to the constructor and moves the cursor to its end.
                accountEdit.setText(account);
                accountEdit.setSelection(accountEdit.getText().length());
                passwordEdit = (DeleteEditText) itemList.getChildAt(1).findViewById(R.id.yr_sdk_login_item_login_edtext);
                newPasswordEdit = (DeleteEditText) itemList.getChildAt(2).findViewById(R.id.yr_sdk_login_item_login_edtext);
            }
        }, 200);
        TextView verificationBtn = (TextView) rootView.findViewById(R.id.yr_sdk_tv_system_login);
        verificationBtn.setText(R.string.yr_sdk_sure);
        rootView.findViewById(R.id.yr_sdk_re_system_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless validation passes; validateInput shows its own toast for
                // the first failed check.
                if (validateInput()) {
                    submitChangePassword();
                }
            }
        });
        rootView.findViewById(R.id.yr_sdk_iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes this dialog and opens a fresh login dialog in its place.
                dismissDialog();
                new LoginDialog(activity);
            }
        });

    }

    private void submitChangePassword() {
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);
        // Values are trimmed here exactly as in validateInput, so what is sent is what was
        // checked.
        String account = accountEdit.getText().toString().trim();
        params.put("account", account);
        params.put("password", passwordEdit.getText().toString().trim());
        String pNewpsw = newPasswordEdit.getText().toString().trim();
        params.put("nPassword", pNewpsw);

        RequestParams p = ParamSigner.addCommonParams(params);
        // Flags hold the tag, account and new password in that order; onHttpResult reads them back
        // by index 0, 1 and 2 instead of rereading the fields.
        NetRequest.create()
                .setFlags(REQUEST_CHANGE_PWD, account, pNewpsw)
                .showDialog(activity, false)
                .setParams(p)
                .postJson(RequestCodes.changePasswordUrl, this);
    }

    /**
     * 验证修改密码界面的输入内容
     */
    public boolean validateInput() {
        // Returns false without a message if the delayed lookup has not yet set the fields.
        if (accountEdit == null || passwordEdit == null) {
            return false;
        }
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();

        // Checks run in order and stop at the first failure, each with one toast: empty account,
        // account length outside 6 to 18, account with characters other than letters, digits and
        // underscore, either password empty, either password length outside 6 to 18, new password
        // equal to old. Example: account "ab_12" has length 5, so it fails the length check before
        // the character check runs.
        if (account.length() == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_login_input_user_blank), Toast.LENGTH_SHORT).show();
            return false;
        } else if (account.length() < 6 || account.length() > 18) {
            Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_login_hint), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!account.matches("^[A-Z_a-z0-9]{1,}$")) {
            Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_accferror), Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() == 0 || newPassword.length() == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_login_input_pwd_blank), Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() < 6 || password.length() > 18 || newPassword.length() < 6 || newPassword.length() > 18) {
            Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_login_pwd_hint), Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.equals(newPassword)) {
            Toast.makeText(activity, activity.getString(R.string.yr_sdk_newpasswordnochange), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static void dismissDialog() {
        // The field is cleared even when the dialog was already hidden, so later calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }


    @Override
    public void onHttpResult(String output, int resultCodes, String[] flags, String descriptions) {
        // ResponseChecker decides success; on failure nothing else happens here and the dialog
        // stays open for another try.
        if (ResponseChecker.handleResponse(output, resultCodes, descriptions)) {
            if (REQUEST_CHANGE_PWD.equals(flags[0])) {
                Toast.makeText(activity, activity.getString(R.string.yr_sdk_passwordchangesuccess), Toast.LENGTH_SHORT).show();
                String acc = flags[1];
                String ppw = flags[2];
                // Stores the account with its new password so later logins use the updated
                // credentials.
                MemberStore.getInstance().addMember(acc, ppw);
                dismissDialog();
                new LoginDialog(activity);     // 密码修改成功返回登陆界面
            }
        }

    }

}
