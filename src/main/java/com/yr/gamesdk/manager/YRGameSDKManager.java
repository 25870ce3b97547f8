/*
 * A lazily created singleton that serves as the game's entry point into the SDK. It sends the
 * server initialization and float-menu requests and handles both replies in onHttpResult, telling
 * them apart by the flag attached to each request. initCorrectionSDK stores the activity and the
 * init callback, and later calls read them: openLoginView and the float-menu reply show their UI
 * on that activity. onActivityResult forwards results to the Facebook or Google Pay handler
 * according to the pay type chosen in SuperTool.
 */
package com.yr.gamesdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.facebook.CallbackManager;
import com.yr.gamesdk.BuildConfig;
import com.yr.gamesdk.bean.BaseModel;
import com.yr.gamesdk.bean.FloatBean;
import com.yr.gamesdk.bean.Member;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.config.SuperTool;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.FacebookLoginHelper;
import com.yr.gamesdk.utils.FloatMenuHelper;
import com.yr.gamesdk.utils.ParamSigner;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import com.yr.gamesdk.utils.payutils.GooglePurchaseUtil;

import java.security.MessageDigest;

import app.http.NetRequest;
import app.http.RequestCodes;
import app.http.ResponseChecker;
import app.login.ComeBackDialog;
import app.login.LoginDialog;
import app.tracking.AppsFlyerTracker;
import gamesdk.callback.HttpResultListener;
import gamesdk.pair.RequestParams;
import security.RsaKeyStore;
import storage.MemberStore;
import storage.UserPrefs;

/**
 * SDK入口：初始化、登录界面、浮标、支付结果分发
 */
public class YRGameSDKManager implements HttpResultListener {
    private static final String TAG = YRGameSDKManager.class.getSimpleName();
    private static final String INIT_TAG = "init";
    private static final String FLOAT_TAG = "float_menu";
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a reference before
     * the constructor has finished.
     */
    private static volatile YRGameSDKManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private InitializeCallback initializeCallback;
    private GameSDKUserBehaviorListener sdkUserBehaviorListener;
    private CallbackManager faceBookCallbackManager;
    /**
     * Holds the flag from the init response; it stays 0 until a successful init reply arrives.
     */
    private int currentGooglePayIsMormal;
    private String packageName;

    public interface InitializeCallback {
        void onInitialized(boolean success);
    }

    public static YRGameSDKManager getInstance() {
        if (instance == null) {
            synchronized (YRGameSDKManager.class) {
                if (instance == null) {
                    instance = new YRGameSDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在Application中调用：生成本地RSA密钥，启动AppsFlyer
     */
    public static void sdkInitialize(Application application) {
        RsaKeyStore.getInstance().initKeys();
        AppsFlyerTracker.getInstance().init();
        SDKLoggerUtil.getLogger().i(TAG, "******* YRGameSDK initialized *******");
    }

    public static boolean isIsDebugModel() {
        return BuildConfig.DEBUG;
    }

    public static int getScreenOrientation() {
        return ContextUtil.getApplicationContext().getResources().getConfiguration().orientation;
    }

    /**
     * 取得设备ID后向服务端请求初始化
     */
    public void initCorrectionSDK(Activity activity, InitializeCallback callback) {
        this.activity = activity;
        this.initializeCallback = callback;
        GameSDKConfig.getInstance().requestAdvertisingID();
    }

    /**
     * The reply comes back in onHttpResult with the flag INIT_TAG, which is how it is told apart
     * from the float-menu request.
     */
    public void correctionSDK() {
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", "");
        NetRequest.create().setFlags(INIT_TAG).setParams(ParamSigner.addCommonParams(params))
                .postJson(RequestCodes.initUrl, this);
    }

    public boolean isCanAutoLoginView() {
        return MemberStore.getInstance().getLastLoginMember() != null;
    }

    /**
     * Shows the returning-user dialog when a last-login member is stored, and the full login
     * dialog otherwise. Both use the activity saved by initCorrectionSDK.
     */
    public void openLoginView() {
        Member member = MemberStore.getInstance().getLastLoginMember();
        if (member != null) {
            new ComeBackDialog(activity, member);
        } else {
            new LoginDialog(activity);
        }
    }

    /**
     * Clears both the last-login record and the stored user data, so isCanAutoLoginView returns
     * false afterwards.
     */
    public void logout() {
        MemberStore.getInstance().clearLastLogin();
        UserPrefs.clearUserData();
        FacebookLoginHelper.getInstance().logout();
        FloatMenuHelper.destroyFloatMenu();
        SDKLoggerUtil.getLogger().i(TAG, "logout");
    }

    /**
     * 向服务端请求浮标菜单项并显示
     */
    public void openFloatView(String ext, String serverId) {
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("uid", UserPrefs.getUserId());
        params.put("serverId", serverId);
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", ext);
        NetRequest.create().setFlags(FLOAT_TAG).setParams(ParamSigner.addCommonParams(params))
                .postJson(RequestCodes.moveUrl, this);
    }

    public void hideFloat() {
        FloatMenuHelper.hideFloatMenu();
    }

    public void dismissNetLoadDialog() {
        NetRequest.dismissDialog();
    }

    /**
     * Results are routed by the pay type currently set in SuperTool, not by request code; any
     * other type is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameSDKConfig.ActivityResultType type = SuperTool.getInstance().getPayType();
        if (type == GameSDKConfig.ActivityResultType.FACEBOOK) {
            getFaceBookCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else if (type == GameSDKConfig.ActivityResultType.GooglePay) {
            GooglePurchaseUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        FloatMenuHelper.destroyFloatMenu();
        GooglePurchaseUtil.getInstance().onDestroy();
        NetRequest.dismissDialog();
    }

    /**
     * 打印应用签名的KeyHash(Facebook后台配置用)
     */
    public void getKeyHash() {
        Context context = ContextUtil.getApplicationContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                SDKLoggerUtil.getLogger().e(TAG, "KeyHash:" + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            SDKLoggerUtil.getLogger().e(TAG, "KeyHash error:" + e.getMessage());
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Created on first use and then returned to every later caller of this instance.
     */
    public CallbackManager getFaceBookCallbackManager() {
        if (faceBookCallbackManager == null) {
            faceBookCallbackManager = CallbackManager.Factory.create();
        }
        return faceBookCallbackManager;
    }

    public int getCurrentGooglePayIsMormal() {
        return currentGooglePayIsMormal;
    }

    public String getPackageName() {
        return packageName;
    }

    public GameSDKUserBehaviorListener getSdkUserBehaviorListener() {
        return sdkUserBehaviorListener;
    }

    public void setSdkUserBehaviorListener(GameSDKUserBehaviorListener sdkUserBehaviorListener) {
        this.sdkUserBehaviorListener = sdkUserBehaviorListener;
    }

    @Override
    public void onHttpResult(String response, int statusCode, String[] flags, String msg) {
        boolean success = ResponseChecker.handleResponse(response, statusCode, msg);
        if (INIT_TAG.equals(flags[0])) {
            if (success) {
                BaseModel model = JSON.parseObject(response, BaseModel.class);
                currentGooglePayIsMormal = model.getWflag();
                packageName = model.getPackagename();
            }
            SDKLoggerUtil.getLogger().i(TAG, "init result:" + success);
            if (initializeCallback != null) {
                initializeCallback.onInitialized(success);
            }
        } else if (FLOAT_TAG.equals(flags[0]) && success) {
            FloatBean bean = JSON.parseObject(response, FloatBean.class);
            if (bean.getData() != null) {
                FloatMenuHelper.showFloatMenu(activity, bean.getData());
            }
        }
    }
}
