/*
 * Runs Facebook sign-in for the SDK and reports the outcome through the SDK's user behaviour
 * listener. A caller first invokes login, which loads the cached Facebook session id, logs out of
 * Facebook when none is cached and registers the Facebook callback that fills a fresh LoginResult.
 * resumeLogin then either checks the cached id with the server or opens the Facebook login screen.
 * A successful Facebook login triggers a server account request, and both server calls return
 * through onHttpResult, which tells them apart by the request flag, stores ids and names in
 * UserPrefs and MemberStore, and notifies the listener on the UI thread. One shared instance keeps
 * the activity, session id and result between these calls.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.LoginResult;
import com.yr.gamesdk.bean.Member;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.config.SuperTool;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import app.http.NetRequest;
import app.http.RequestCodes;
import app.http.ResponseChecker;
import gamesdk.callback.HttpResultListener;
import gamesdk.pair.RequestParams;
import storage.MemberStore;
import storage.UserPrefs;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * facebook登录帮助类
 */
public class FacebookLoginHelper implements HttpResultListener {

    private static final String USER_FIELDS = "id,name";
    /**
     * Each request carries one of these flags, and onHttpResult uses it to tell which of the two
     * server calls a response belongs to.
     */
    private static final String FACEBOOK_LOGIN_TAG = "FacebookLogin";
    private static final String VERIFY_SID_TAG = "VerifySid";
    private Activity activity;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private static final String TAG = FacebookLoginHelper.class.getSimpleName();
    private LoginResult loginResult;
    private GameSDKUserBehaviorListener behaviorListener;
    /**
     * Set from the cached Facebook sid in login; resumeLogin chooses its path from it, and the
     * verify response reports it as the user sid.
     */
    private String sid;
    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile FacebookLoginHelper instance = null;//单例模式必备（静态私有）

    //单例模式，私有构造函数
    private FacebookLoginHelper() {
        sid = "";
        // The Facebook callback registered in registerFacebookCallback is attached to this
        // callback manager, which comes from the SDK manager.
        callbackManager = YRGameSDKManager.getInstance().getFaceBookCallbackManager();
    }

    public static FacebookLoginHelper getInstance() {
        if (instance == null) {
            synchronized (FacebookLoginHelper.class) {
                if (instance == null) {
                    instance = new FacebookLoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before resumeLogin. It sets the activity used for requests, toasts and UI-thread
     * callbacks, and it creates the LoginResult that every later callback fills. When no sid is
     * cached, any existing Facebook session is logged out first.
     */
    public void login(Activity context) {
        activity = context;
        sid = UserPrefs.getFbUserSid();//缓存中存的SID
        if (Utility.isNullOrEmpty(sid)) {
            logout();
        }
        SDKLoggerUtil.getLogger().e(TAG, "beginFacebookLogin init");
        // Each call registers the callback again and replaces the listener and loginResult with
        // fresh values.
        registerFacebookCallback();
    }

    /**
     * Asks the server whether the cached session id is still valid; the reply reaches onHttpResult
     * under VERIFY_SID_TAG.
     */
    private void verifySid(String sid) {
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("sid", sid);
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", "");
        RequestParams reqParams = ParamSigner.addCommonParams(params);
        NetRequest.create().setFlags(new String[]{VERIFY_SID_TAG}).showDialog(activity, false).setParams(reqParams).postJson(RequestCodes.verifySidUrl, this);
    }

    private void registerFacebookCallback() {
        behaviorListener = YRGameSDKManager.getInstance().getSdkUserBehaviorListener();
        loginResult = new LoginResult();
        getLoginManager()
                .registerCallback(callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onLoginSuccess((com.facebook.login.LoginResult) o);
                    }

                    public void onLoginSuccess(com.facebook.login.LoginResult result) {
                        loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                        loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                        loginResult.setImpResultStatus("onSuccess");
                        AccessToken token = result.getAccessToken();
                        // This local shadows the sid field, so the field keeps its old value while
                        // the new Facebook token is saved as the user sid in UserPrefs.
                        String sid = token.getToken();
                        //facebook userSid 全局变量
                        UserPrefs.setUserSid(sid);
                        SDKLoggerUtil.getLogger().e(TAG, "fb userId:%s", token.getUserId());
                        UserPrefs.setUserId(token.getUserId());
                        // The Facebook user id is also saved as the user name and account until
                        // the server response supplies the real account name.
                        UserPrefs.setUserName(token.getUserId());
                        loginResult.setAccounts(token.getUserId());
                        // The listener is not notified here; the result is reported only after the
                        // server replies to this request.
                        requestFacebookLogin();
                    }

                    @Override
                    public void onCancel() {
                        loginResult.setImpResultStatus("onCancel");
                        loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_CANCEL);
                        loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                        loginResult.setBindUser(false);
                        // The toast is shown only while the activity is alive, but the listener is
                        // notified in every case.
                        if (activity != null && !activity.isFinishing()) {
                            String err = activity.getString(R.string.yr_sdk_login_cancel);
                            SDKLoggerUtil.getLogger().e(TAG, err);
                            Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
                        }
                        notifyLoginResult();
                    }
                    @Override
                    public void onError(FacebookException e) {
                        loginResult.setImpResultStatus("onError:");
                        loginResult.setErrorInfo(e.getMessage());
                        loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                        loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                        loginResult.setBindUser(false);
                        if (activity != null && !activity.isFinishing()) {
                            String err = activity.getString(R.string.yr_sdk_login_error);
                            Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
                            SDKLoggerUtil.getLogger().e(TAG, err + e.getMessage());
                        }
                        notifyLoginResult();
                    }
                });
    }


    /**
     * facebook用户账号绑定
     */
    public void requestFacebookLogin() {
        // Sends the Facebook user id and token that onLoginSuccess just saved in UserPrefs as nuid
        // and nsid, so it depends on that order; the reply is handled in onHttpResult under
        // FACEBOOK_LOGIN_TAG.
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);//用户请求类型
        params.put("nuid", UserPrefs.getUserId());
        params.put("nsid", UserPrefs.getUserSid());
        params.put("userType", "2");//用户类型：facebook
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", "");
        RequestParams reqParams = ParamSigner.addCommonParams(params);//返回请求参数数据结构
        NetRequest.create().setFlags(new String[]{FACEBOOK_LOGIN_TAG}).showDialog(activity, false).setParams(reqParams).postJson(RequestCodes.registerFbUrl, this);
    }

    /**
     * A null or empty sid, which is what login leaves when nothing was cached, goes straight to
     * the Facebook login screen; otherwise the cached sid is checked with the server first.
     */
    public void resumeLogin() {
        if (Utility.isNullOrEmpty(sid)) {
            loginWithFacebook();
        } else {
            SDKLoggerUtil.getLogger().e(TAG, "requestSessionVerifySid");
            verifySid(sid);
        }
    }



    private void loginWithFacebook() {
        // Returns without starting a login when login has not set an activity.
        if (activity == null || !(activity instanceof Activity)) {
            SDKLoggerUtil.getLogger().e(TAG, "not set activity");
            return;
        }
        SDKLoggerUtil.getLogger().e(TAG, "loginWith FaceBook");
        SuperTool.getInstance().setPayType(GameSDKConfig.ActivityResultType.FACEBOOK);
        List<String> permission = Arrays.asList("public_profile");
        SDKLoggerUtil.getLogger().e(TAG, "LoginFaceBook");
        // Requests only the public_profile permission; the result arrives through the callback
        // registered in registerFacebookCallback.
        LoginManager.getInstance().logInWithReadPermissions(activity, permission);
    }


    public void logout() {
        SDKLoggerUtil.getLogger().e("logout facebook");
        getLoginManager().logOut();
    }

    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    //HttpResultListener接口回调
    @Override
    public void onHttpResult(String response, int statusCode, String[] flags, String err) {
        // Only flags[0] is read to choose a branch, so every request sent to this listener must
        // set at least one flag.
        if (ResponseChecker.handleResponse(response, statusCode, err)) {
            try {
                JSONObject res = new JSONObject(response);
                if (res != null) {
                    if (VERIFY_SID_TAG.equals(flags[0])) {
                        // A cached sid is accepted only if MemberStore holds a member under the
                        // current user name. Otherwise the cached state is dropped and the
                        // Facebook login screen opens, and the listener is not notified.
                        Member member = MemberStore.getInstance().findMember(UserPrefs.getUserName());
                        if (member != null) {
                            loginResult.setBindUser(member.isOtherUserBinding());
                            loginResult.setAccounts(member.getUserName());
                            loginResult.setUserSID(sid);
                            loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                            loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                            loginResult.setImpResultStatus("onSuccess");
                            // getString throws when the uid key is missing, which sends control to
                            // the catch block and reports a failure.
                            String uid = res.getString("uid");
                            if (!TextUtils.isEmpty(uid)) {
                                UserPrefs.setUserId(uid);
                                UserPrefs.setFbUserId(uid);
                            }
                            UserPrefs.setFbUserSid(sid);
                        } else {
                            logout();
                            loginWithFacebook();
                            return;
                        }
                    } else if (FACEBOOK_LOGIN_TAG.equals(flags[0])) {
                        boolean isBindUser = false;
                        String account = res.getString("account");
                        String flag = res.getString("flag");
                        // The user name is updated and the member saved only when account and flag
                        // are both non-empty. A flag of "1" marks the account as bound to another
                        // user; any other value marks it as unbound.
                        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(flag)) {
                            UserPrefs.setUserName(account);
                            if (flag.equals("1")) {
                                isBindUser = true;
                            }
                            MemberStore.getInstance().saveMember(account, "", MemberStore.USER_TYPE_THIRD_PARTY, isBindUser);
                            loginResult.setBindUser(isBindUser);
                        }
                        loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                        loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                        loginResult.setImpResultStatus("onSuccess");
                        // A missing uid or sid key throws and turns the whole login into a
                        // failure, even though the member was already saved above.
                        String uid = res.getString("uid");
                        if (!TextUtils.isEmpty(uid)) {
                            UserPrefs.setUserId(uid);
                            UserPrefs.setFbUserId(uid);
                        }
                        String fbsid = res.getString("sid");
                        if (!TextUtils.isEmpty(fbsid)) {
                            UserPrefs.setUserSid(fbsid);
                            UserPrefs.setFbUserSid(fbsid);
                            loginResult.setUserSID(fbsid);
                        }
                    }
                    // Both success branches reach this point. The AppsFlyer login event is sent
                    // and a toast is shown only while the activity is alive, and then the listener
                    // is notified.
                    if (activity != null && !activity.isFinishing()) {
                        String err2 = activity.getString(R.string.yr_sdk_loginsuccess);
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", null);
                        SDKLoggerUtil.getLogger().e(TAG, err2);
                        Toast.makeText(activity, err2, Toast.LENGTH_SHORT).show();
                    }
                    notifyLoginResult();
                }
            } catch (Exception e) {
                // JSON parsing errors and missing keys from either branch end up here and are
                // reported as a failed Facebook login.
                loginResult.setErrorInfo(e.getMessage());
                loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                notifyLoginResult();
            }
        } else {
            // 失败情况处理
            if (VERIFY_SID_TAG.equals(flags[0])) {
                // A rejected cached sid is not reported as an error; instead the user is logged
                // out and sent to the Facebook login screen.
                logout();
                loginWithFacebook();
            } else {
                // A failed account request is reported with a fixed error text and an unbound
                // user.
                loginResult.setImpResultStatus("onError:");
                loginResult.setErrorInfo("sever fail");
                loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                loginResult.setBindUser(false);
                if (activity != null && !activity.isFinishing()) {
                    String err2 = activity.getString(R.string.yr_sdk_login_error);
                    Toast.makeText(activity, err2, Toast.LENGTH_SHORT).show();
                }
                notifyLoginResult();
            }
        }
    }

    private void notifyLoginResult() {
        // Without an activity there is no UI thread to post to, so the listener is never called.
        // The Runnable reads loginResult only when it runs, so it sees the field's value at that
        // moment.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (behaviorListener != null) {
                        behaviorListener.onLogin(loginResult);
                    }
                }
            });
        }
    }
}
