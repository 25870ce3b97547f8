/*
 * Hosts the Unity player as a full-screen Android activity, forwards input and lifecycle events to
 * it, and connects it to a game SDK for login, logout, in-app purchase and a floating view. Unity
 * calls the public methods Init, Login, Logout, Pay, SubmitGameInfo, UpgradeRes and
 * PackageUpgrade, and answers go back through UnityPlayer.UnitySendMessage to the object named in
 * Init. Login state lives in static fields shared between these methods and the SDK listeners
 * registered in onCreate. PackageUpgrade downloads an APK on a worker thread, checks that its
 * signer and package name match this app, and only then starts the installer.
 */
package com.renmenex.yy.yj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.yr.gamesdk.bean.LoginResult;
import com.yr.gamesdk.bean.PayResult;
import com.yr.gamesdk.bean.RegisterResult;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.imp.GameSDKPayListener;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.JSONUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.payutils.GooglePurchaseUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import utils.HttpRequest;

public class MainActivity extends AppCompatActivity {

    private static final int DOWN_ERROR = 0;
    private static final int GET_UNDATAINFO_ERROR = 1;
    protected UnityPlayer mUnityPlayer;
    /**
     * Names of the methods invoked on the Unity object stored in m_UnityCallback; the Unity side
     * must define methods with exactly these names.
     */
    private static final String INIT_CALLBACK = "Android_InitCallback";
    private static final String LOGIN_CALLBACK = "Android_LoginCallback";
    private static final String PAY_CALLBACK = "Android_PayCallback";
    public static final String LOGOUT_CALLBACK = "Android_LogoutCallback";
    /**
     * Passed unchanged to GooglePurchaseUtil.initPurchaseData in onCreate.
     */
    private static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiy5jq89X/CoiI7bkWTuQSBUdVcmLVN0kKv5YOTcBPSMOu8i0PkUlOwHFHhvatjHaI3Z9Psg5YYhELKUnsCcmCAcyY4bdpMtvK8hyJ+j+v1gLY3U0kydNnJQVjOq09V+tH7cCVuN1aRGJtO7AEIXCox3iy/1o22s6J4tQR7MoaUuIGZKQrLalCdGLIXPQMLl13QEy6BQ9EnsStJW8jb66KTFsRDUmQ1r15Cql3ulbQ1tK0GRfWHu4mcHbUnnxZI5I2Rie6RL0WWiFcC24dqVrxmHrXVa8jKA8/lqgGUTGqby3C0q7okNr3C4co8w9nJnN+jJxZ1aIWWkiIPC0CKVe5wIDAQAB";
    public static String m_UnityCallback;

    static private boolean m_IsLogin = false;
    static private boolean m_IsOpenFloat = false;
    static private boolean m_autoLogin = false;
    /**
     * Holds a finished login reply of the form "1#account#sid" when the SDK reports success before
     * Unity has asked for it; Login hands it over and empties it.
     */
    static private String m_loginInfo = "";
    /**
     * True while Login is waiting for the login view, so the listener sends the reply at once
     * instead of caching it in m_loginInfo.
     */
    static private boolean m_cLoginCall = false;

    /**
     * Set in onCreate so the Unity-facing methods can post SDK calls through runOnUiThread; these
     * methods may be invoked off the UI thread.
     */
    static private MainActivity m_CurrentActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Unity", "onCreate");
        super.onCreate(savedInstanceState);
        m_CurrentActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // The init callback only records whether the SDK allows automatic login; nothing here
        // waits for it before the login view can be opened.
        YRGameSDKManager.getInstance().initCorrectionSDK(this, new YRGameSDKManager.InitializeCallback() {
            @Override
            public void onInitialized(boolean b) {
                if (b) {   //初始化成功
                    m_autoLogin = YRGameSDKManager.getInstance().isCanAutoLoginView();
                }
            }
        });

        YRGameSDKManager.getInstance() .setSdkUserBehaviorListener(new GameSDKUserBehaviorListener() {
            @Override
            public void onLogin(LoginResult loginResult) {
                LoginType loginType = loginResult.getLoginType();

                if (loginType == LoginType.ACCOUNTS) {
                    //账号登录
                } else if (loginType == LoginType.GUEST) {
                    //游客登录
                } else if (loginType == LoginType.FACEBOOK) {
                    //FB登录
                }
                // On success the reply is sent straight to Unity if Login is pending, otherwise it
                // is parked in m_loginInfo. For example, account "abc" with SID "42" gives
                // "1#abc#42".
                if (loginResult.getLoginStatus() == Status.LOGIN_TYPE_SUCCEED) {
                    m_IsLogin = true;
                    YRGameSDKManager.getInstance().getKeyHash();

                    String info = "1#" + loginResult.getAccounts() + "#" + loginResult.getUserSID();
                    if (m_cLoginCall) {
                        UnityPlayer.UnitySendMessage(m_UnityCallback, LOGIN_CALLBACK, info);
                        m_cLoginCall =false;
                    }
                    else
                        m_loginInfo = info;
                }
            }

            @Override
            public void onRegister(RegisterResult registerResult) {
                // A successful registration counts as a login and produces a reply in the same
                // "1#account#sid" format through the same pending-or-cache rule.
                if (registerResult.getRegisterStatus() == Status.REGISTER_TYPE_SUCCEED) {
                    m_IsLogin = true;
                    String info = "1#" + registerResult.getAccounts() + "#" + registerResult.getUserSID();
                    if (m_cLoginCall) {
                        UnityPlayer.UnitySendMessage(m_UnityCallback, LOGIN_CALLBACK, info);
                        m_cLoginCall =false;
                    }
                    else
                        m_loginInfo = info;

                }
            }
        });
        // Purchase results delivered through this listener are only shown as a toast; no reply is
        // sent to Unity.
        GooglePurchaseUtil.getInstance().initPurchaseData(this, base64EncodedPublicKey, new GameSDKPayListener() {
            @Override
            public void onPay(PayResult payResult) {
                Toast.makeText(MainActivity.this, payResult.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Events with ACTION_MULTIPLE are injected straight into Unity, because the normal dispatch
     * path does not deliver them to onKeyDown or onKeyUp. Other key events go through super, which
     * ends in the overrides below.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Every touch release also hides the SDK float before the event is passed to Unity.
        if (action == event.ACTION_UP) {
            YRGameSDKManager.getInstance().hideFloat();
        }

        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees every activity result first. The top-up branch below then handles only its
        // own request/result code pair.
        YRGameSDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GameSDKConfig.TOP_UP_HELP_REQUEST_CODE
                && resultCode == GameSDKConfig.TOP_UP_HELP_RESULT_CODE) {
            if (data != null) {
                String payResultJson = data.getStringExtra("payResultJson");
                // Empty or missing JSON ends processing here, before jsonToObject is called.
                if (Utility.isNullOrEmpty(payResultJson)) return;
                PayResult payResult = (PayResult) JSONUtil.jsonToObject(payResultJson, PayResult.class);
                if (payResult.getPayStatus() == GameSDKPayListener.PayStatus.SUCCEED) { // 支付成功

                    Toast.makeText(this, payResult.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    // Quit Unity
    @Override
    protected void onDestroy() {
        mUnityPlayer.quit();
        YRGameSDKManager.getInstance().release();
        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        // The SDK's network loading dialog is dismissed before the player pauses.
        YRGameSDKManager.getInstance().dismissNetLoadDialog();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /** 更新的时候使用start **/
    /**
     * 开启下载更新
     *
     */
    public void PackageUpgrade(String url) {
        this.downLoadApk(url);
    }

    /**
     * 从服务器中下载APK
     */
    protected void downLoadApk(final String url) {
        // The progress dialog has to be built on the UI thread. The network transfer then runs on
        // a new Thread so it does not block that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog pd;    //进度条对话框
                pd = new ProgressDialog(m_CurrentActivity);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);
                pd.setMessage("正在下载更新");
                pd.show();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The download, signature check and install run in one try block. A
                            // failure at any step, including the SecurityException from
                            // installApk, ends in the catch, which dismisses the dialog and shows
                            // the failure toast.
                            File file = getFileFromServer(url, pd);
                            // Waits three seconds after the download finishes before handing the
                            // file to the installer.
                            sleep(3000);
                            installApk(file);
                            pd.dismiss(); //结束掉进度条对话框
                        } catch (Exception e) {
                            pd.dismiss();
                            Message msg = new Message();
                            msg.what = DOWN_ERROR;

                            // Toasts must be shown from the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
    }

    //安装apk
    protected void installApk(File file) {
        // Before the installer is launched, the downloaded archive must carry this app's package
        // name and the same signatures as the installed copy.
        if (!isSignedLikeThisApp(file)) {
            throw new SecurityException("Downloaded package does not match the installed application");
        }
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Compares the archive's signature array with the installed package's using Arrays.equals,
     * which requires the same length and order. A file that cannot be parsed, has no signatures,
     * declares a different package name, or causes NameNotFoundException yields false.
     */
    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Writes the download to a fixed file name in external storage and returns it, or returns null
     * when external storage is not mounted.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.connect();
            //获取到文件的大小
            pd.setMax(conn.getContentLength()/(1024*1024));
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(), "hunter_updata.apk");
            FileOutputStream fos = null;
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    //获取当前下载量
                    pd.setProgress(total/(1024*1024));
                }
            } finally {
                if (fos != null) {
                    fos.close();
                }
                bis.close();
                is.close();
                conn.disconnect();
            }
            return file;
        } else {
            return null;
        }
    }
    /**** 更新 ****/



    /**
     * 对外接口*
     *
     *
     */
    public void Login() {
        Log.d("Unity", "Login: ");
        // If no cached result exists, the method marks the request as pending and opens the SDK
        // login view. Otherwise it delivers the cached reply at once and clears it, so each reply
        // is used only once.
        if (m_loginInfo.equals(""))
        {
            m_cLoginCall = true;
            m_CurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YRGameSDKManager.getInstance().openLoginView();
                }
            });

        }
        else {
            UnityPlayer.UnitySendMessage(m_UnityCallback, LOGIN_CALLBACK, m_loginInfo);
            m_loginInfo = "";
        }
    }
    public void Logout() {
        Log.d("Unity", "Logout: ");
        // Drops any cached login reply. The SDK logout, the reset of the float flag and the "1"
        // reply to Unity all run together on the UI thread.
        m_loginInfo = "";
        m_CurrentActivity.runOnUiThread(new Runnable() {
            @Override

            public void run() {
                YRGameSDKManager.getInstance().logout();
                m_IsOpenFloat = false;
                UnityPlayer.UnitySendMessage(m_UnityCallback, LOGOUT_CALLBACK, "1");
            }
        });

    }


    public void Pay(String pas, final String separator) {
        Log.d("Unity", "Pay: ");
        Log.d("Unity", "pas = " + pas);
        // String.split treats separator as a regular expression. At least 11 fields are required,
        // in order: order id, open user id, goods id, goods name, role id, role name, server id,
        // login id, union id, goods count and product id. Fewer fields throw
        // ArrayIndexOutOfBoundsException.
        final String[] ps = pas.split(separator);
        final String sOrderid = ps[0];

        final String sOpenUserId = ps[1];

        final String goodsid = ps[2];  //商品ID

        final String GoodsName = ps[3];

        final String roleID = ps[4];

        final String RoleName = ps[5];

        final String serverId = ps[6];

        final String loginId = ps[7];

        final String unionId = ps[8];

        final String goodCount = ps[9];

        final String productId = ps[10];

        if (ps.length > 11) {
            final String ServerName = ps[11];
        }


        Log.d("Unity", "goodsId = " + goodsid);
        // Seven numbers are joined with 'Z': server, login, role, union, goods, count and the
        // current time. Each is in base 61. 'Z' lies outside the digit alphabet, so it separates
        // fields unambiguously. Non-numeric fields throw NumberFormatException before anything is
        // bought.
        final String extInfo = _10to61(Integer.parseInt(serverId)) + "Z" + _10to61(Integer.parseInt(loginId)) + "Z" + _10to61(Long.parseLong(roleID)) + "Z" + _10to61(Integer.parseInt(unionId)) + "Z" + _10to61(Integer.parseInt(goodsid)) + "Z" + _10to61(Integer.parseInt(goodCount)) + "Z" + _10to61(System.currentTimeMillis());
        Log.d("Unity", "extInfo = " + extInfo);

        m_CurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The purchase request always uses a quantity of 1, while goodCount travels only
                // inside extInfo.
                GooglePurchaseUtil.getInstance().buy(productId, goodsid, extInfo, 1);
            }
        });

    }
    public void SubmitGameInfo(String pas, String separator)
    {
        Log.d("Unity", "SubmitGameInfo: ");
        // Expects at least four fields in the order login id, server id, role id, union id, which
        // differs from the order used by Pay.
        final String[] ps = pas.split(separator);
        int cnt = 0;
        final String loginId = ps[cnt++];
        final String serverId = ps[cnt++];
        final String roleID = ps[cnt++];
        final String unionId = ps[cnt++];

        final String goodsid = "0";  //商品ID
        final String goodCount = "1";

        // The float view opens at most once until Logout clears m_IsOpenFloat. Its extInfo uses
        // the same 'Z'-joined layout as Pay, with goods id fixed at 0 and count at 1.
        if (!m_IsOpenFloat)
        {
            final String extInfo = _10to61(Integer.parseInt(serverId)) + "Z" + _10to61(Integer.parseInt(loginId)) + "Z" + _10to61(Long.parseLong(roleID)) + "Z" + _10to61(Integer.parseInt(unionId)) + "Z" + _10to61(Integer.parseInt(goodsid)) + "Z" + _10to61(Integer.parseInt(goodCount)) + "Z" + _10to61(System.currentTimeMillis());
            YRGameSDKManager.getInstance().openFloatView(extInfo, serverId);
            m_IsOpenFloat = true;
        }
    }
    public void UpgradeRes(String pas, final String separator)
    {
        Log.d("Unity", "UpgradeRes: " + pas);
        // pas must hold a decimal integer; separator is ignored.
        HttpRequest.trackEventRequestSDKServer(Integer.parseInt(pas));
    }

    /**
     * Must run before the other Unity-facing methods, because every UnitySendMessage call targets
     * the object name stored here. It always replies "1".
     */
    public void Init(String pas, final String separator, String callbackClass)
    {
        Log.d("Unity", "Init: ");
        m_UnityCallback = callbackClass;

        UnityPlayer.UnitySendMessage(m_UnityCallback, INIT_CALLBACK,"1");
    }

    /**
     * Repeatedly takes value modulo 61 as the lowest digit and prepends it, then divides by 61
     * until nothing remains. For example, 100 gives remainder 39, which is 'D', then quotient 1,
     * which is '1', so the result is "1D". Zero returns "0", and negative values return an empty
     * string because the loop never runs.
     */
    public static String _10to61(long value) {
        String result;

        if (value == 0) {
            result = "0";
        } else {
            StringBuilder buffer = new StringBuilder();
            while (value > 0) {
                buffer.insert(0, _10to61_(value % 61));

                value /= 61;
            }

            result = buffer.toString();
        }
        return result;
    }

    // Maps 0-9 to '0'-'9', 10-35 to 'a'-'z' and 36-60 to 'A'-'Y'
    private static char _10to61_(long digit) {
        if (digit >= 0 && digit <= 9) {
            digit += '0';
        } else if (digit >= 10 && digit <= 35) {
            // Adding 'W' (87) moves 10 to 'a' (97), and adding 29 moves 36 to 'A' (65).
            digit += 'W';
        } else if (digit >= 36 && digit <= 60) {
            digit += 29;
        }
        return (char) digit;
    }
}
