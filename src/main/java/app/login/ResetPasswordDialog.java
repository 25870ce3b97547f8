/*
 * Shows a password-recovery form with account and email rows, with the account row prefilled from
 * the constructor argument. The constructor closes any earlier instance through the shared static
 * dialog, then builds and shows a new one. Submit runs validateInput and, if it passes, posts the
 * account and email to the reset URL. On a successful reply under RESET_PWD_TAG it shows a toast,
 * closes itself and opens the login dialog. The back arrow closes it and opens the login dialog
 * without the toast.
 */
package app.login;

import gamesdk.callback.HttpResultListener;
import app.http.NetRequest;
import app.http.RequestCodes;
import app.http.ResponseChecker;
import gamesdk.pair.RequestParams;
import model.DialogItem;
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
import com.yr.gamesdk.widget.DeleteEditText;
import com.yr.gamesdk.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordDialog implements HttpResultListener {

    private static final String TAG = ResetPasswordDialog.class.getSimpleName();

    private Activity activity;
    private List<DialogItem> items;
    private View rootView;
    //ListView
    private ListViewForScrollView lv;
    //弹出框对象
    private static Dialog dialog;
    /**
     * Assigned in the runnable posted after the list lays out. Until then they are null, which
     * makes validateInput return false.
     */
    DeleteEditText accountEt;
    DeleteEditText emailEt;

    LoginInputAdapter adapter;

    /**
     * Copied into the account row once that row exists.
     */
    private String account;

    private static final String RESET_PWD_TAG = "reset_pwd";

    public ResetPasswordDialog(Activity activity, String account) {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        this.activity = activity;
        items = new ArrayList<>();
        this.account = account;

        // Row order fixes the indexes used in initViews: 0 is the account and 1 the email.
        items.add(new DialogItem(R.mipmap.yr_sdk_icon_user, 0, true, 2, R.string.yr_sdk_inputaccout, 18));
        items.add(new DialogItem(R.mipmap.yr_sdk_icon_email, 0, true, 1, R.string.yr_sdk_inputemail, 0));

        showDialog();
    }


    private void showDialog() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.yr_sdk_activity_dialog_login, null);
        //初始化View
        initViews();
        //创建对话框
        dialog = DialogUtil.createFixedHeightDialog(activity, rootView);
    }

    private void initViews() {
        TextView title = (TextView) rootView.findViewById(R.id.yr_sdk_tv_title);
        title.setText(R.string.yr_sdk_findpassword);
        rootView.findViewById(R.id.yr_sdk_ll_fb_login).setVisibility(View.GONE);
        rootView.findViewById(R.id.yr_sdk_bottom_info).setVisibility(View.GONE);

        lv = (ListViewForScrollView) rootView.findViewById(R.id.yr_sdk_lv_border);
        adapter = new LoginInputAdapter(activity, items);
        lv.setAdapter(adapter);

        //列表布局完成后再读取各行的输入框
        lv.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so that getChildAt finds the rows. It puts the given account
                // in the field and moves the cursor to its end.
                accountEt = (DeleteEditText) lv.getChildAt(0).findViewById(R.id.yr_sdk_login_item_login_edtext);
                accountEt.setText(account);
                accountEt.setSelection(accountEt.getText().length());
                emailEt = (DeleteEditText) lv.getChildAt(1).findViewById(R.id.yr_sdk_login_item_login_edtext);
            }
        });


        TextView systemLogin = (TextView) rootView.findViewById(R.id.yr_sdk_tv_system_login);
        systemLogin.setText(R.string.yr_sdk_findpassword);
        rootView.findViewById(R.id.yr_sdk_re_system_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    requestResetPassword();
                }
            }
        });

        rootView.findViewById(R.id.yr_sdk_iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                new LoginDialog(activity);
            }
        });
    }

    /**
     * Sends app id, type and the trimmed account and email, with common parameters added by
     * ParamSigner. The single flag lets onHttpResult recognise the reply.
     */
    private void requestResetPassword() {
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);
        params.put("account", accountEt.getText().toString().trim());
        params.put("email", emailEt.getText().toString().trim());
        RequestParams params1 = ParamSigner.addCommonParams(params);
        NetRequest.create()
                .setFlags(RESET_PWD_TAG)
                .showDialog(activity, false)
                .setParams(params1)
                .postJson(RequestCodes.resetPasswordUrl, this);
    }


    /**
     * Shows a toast for the first failing check and returns true only if all checks pass. The
     * account must be 6 to 18 letters, digits or underscores, and the email must be non-empty and
     * valid. For example, "user_01" with an empty email passes the account checks and fails on the
     * blank-email check.
     */
    public boolean validateInput() {
        if (null != accountEt && null != emailEt) {
            String accountStr = accountEt.getText().toString().trim();
            String emailStr = emailEt.getText().toString().trim();
            if (0 == accountStr.length()) {
                Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_login_input_user_blank),
                        Toast.LENGTH_SHORT).show();
            } else if (accountStr.length() < 6 || accountStr.length() > 18) {
                Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_login_hint),
                        Toast.LENGTH_SHORT).show();
            } else if (!accountStr.matches("^[A-Z_a-z0-9]{1,}$")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_accferror),
                        Toast.LENGTH_SHORT).show();
            } else if (0 == emailStr.length()) {
                Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_login_input_email_blank),
                        Toast.LENGTH_SHORT).show();
            } else if (emailStr.length() > 0 && !DialogUtil.isEmailValid(emailStr)) {
                Toast.makeText(activity, activity.getResources().getString(R.string.yr_sdk_please_input_valid_email),
                        Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Static and shared by every instance; it always clears the field, even when nothing is
     * showing.
     */
    public static void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onHttpResult(String response, int status, String[] tags, String errMsg) {
        // handleResponse is evaluated before the tag check, so it runs for every reply. On failure
        // nothing here changes and the form stays open.
        if (ResponseChecker.handleResponse(response, status, errMsg) && RESET_PWD_TAG.equals(tags[0])) {
            Toast.makeText(activity, activity.getString(R.string.yr_sdk_sendemailsuccess), Toast.LENGTH_SHORT).show();
            dismissDialog();
            new LoginDialog(activity);
        }
    }
}
