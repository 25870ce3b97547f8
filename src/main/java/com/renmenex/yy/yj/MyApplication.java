/*
 * Sets up the game SDK when the app process starts. It hands the Application and its context to
 * the SDK's context holder, then configures the SDK with an id, a key and the Facebook app id
 * string resource. After that it initializes the SDK and sets the SDK language to zh_rTW.
 */
package com.renmenex.yy.yj;

import android.app.Application;
import android.util.Log;

import com.jmo.zzds.tw.R;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.config.Language;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.LanguageUtil;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

public class MyApplication extends Application {
 
    private static final String TAG = MyApplication.class.getSimpleName();
 
    @Override
    public void onCreate() {
    	Log.d("Unity", "MyApplication");
        super.onCreate();
        ContextUtil.getInstance().setApplication(this);
        ContextUtil.setApplicationContext(this.getApplicationContext());
        GameSDKConfig config = GameSDKConfig.getInstance();
        Log.d("Unity", "instance");
        // The configuration is filled in before sdkInitialize runs below.
        config.init("YOUR_APP_ID", "YOUR_APP_KEY", this.getString(R.string.facebook_app_id));
        SDKLoggerUtil.getLogger().e(TAG, "******* Application onCreate *******");
        Log.d("Unity", "sdkInitialize");
        YRGameSDKManager.sdkInitialize(this);
        Log.d("Unity", "sdkInitialize");
         /* 设置SDK内部语言 */
        LanguageUtil.getInstance().setLocaleLanguage(Language.zh_rTW);
    }
}
