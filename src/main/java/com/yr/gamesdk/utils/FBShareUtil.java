/*
 * Shares links and photos to Facebook through the SDK's ShareDialog, and can first fetch a share
 * URL from the game server. One instance holds the dialog, the Activity and the share callback.
 * init must be called with an Activity before any share method, because show uses the dialog that
 * init creates. shareLink and sharePhoto build ShareContent and pass it to show. share posts the
 * logged-in user's details to the server and, when the reply is valid and carries a non-empty url,
 * shares that link with an empty quote.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.config.SuperTool;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import gamesdk.callback.HttpResultListener;
import app.http.NetRequest;
import app.http.RequestCodes;
import app.http.ResponseChecker;
import gamesdk.pair.RequestParams;
import storage.UserPrefs;

public class FBShareUtil {
    private static final String TAG = FBShareUtil.class.getSimpleName();
    CallbackManager mCallbackManager;
    private Activity mActivity;
    // 使用静态变量
    private static volatile FBShareUtil instance = null;

    /**
     * The CallbackManager is fetched from the SDK manager on the first getInstance and kept for
     * the life of the singleton; init registers the dialog callback against it.
     */
    private FBShareUtil() {
        mCallbackManager = YRGameSDKManager.getInstance().getFaceBookCallbackManager();
    }

    public static FBShareUtil getInstance() {
        if (null == instance) {
            synchronized (FBShareUtil.class) {
                if (null == instance) {
                    instance = new FBShareUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Calling init again replaces the Activity and creates a new dialog registered with the new
     * callback; the earlier dialog is no longer used.
     */
    public void init(Activity mActivity, FacebookCallback shareCallback) {
        this.mActivity = mActivity;
        shareDialog = new ShareDialog(this.mActivity);
        mFacebookCallback = shareCallback;
        shareDialog.registerCallback(mCallbackManager, mFacebookCallback);
    }

    FacebookCallback mFacebookCallback;
    FacebookDialogBase<ShareContent, Sharer.Result> shareDialog;

    /**
     * Each share method first sets SuperTool's pay type to ActivityResultType.FACEBOOK and only
     * then builds the content. The tag gets a leading hash, so the tag "event" becomes the hashtag
     * "#event".
     */
    public void shareLink(String tag, String quote, String url) {
        SuperTool.getInstance().setPayType(GameSDKConfig.ActivityResultType.FACEBOOK);
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(url));
        ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag("#" + tag).build();
        builder.setShareHashtag(hashtag);
        builder.setQuote(quote);
        show(builder.build());
    }

    public void shareLink(String quote, String url) {
        SuperTool.getInstance().setPayType(GameSDKConfig.ActivityResultType.FACEBOOK);
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(url));
        builder.setQuote(quote);
        show(builder.build());
    }

    public void sharePhoto(Bitmap bitmap) {
        SuperTool.getInstance().setPayType(GameSDKConfig.ActivityResultType.FACEBOOK);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        show(new SharePhotoContent.Builder().addPhoto(photo).build());
    }

    private static final String FLAG_SHARE = "flag_share";

    /**
     * Stops with a toast and an error log when no user id is stored. Otherwise the request carries
     * appId, type, uid, channelId and ext, where ext is an empty string when extContent is null or
     * empty. The request is passed through ParamSigner.addCommonParams and posted as JSON, tagged
     * with FLAG_SHARE.
     */
    public void share(String extContent) {
        String uid = UserPrefs.getUserId();
        if (Utility.isNullOrEmpty(uid)) {
            Toast.makeText(mActivity, "Please log in first", Toast.LENGTH_SHORT).show();
            SDKLoggerUtil.getLogger().e(TAG, "create share need login");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", 1);
        params.put("uid", uid);
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        params.put("ext", Utility.isNullOrEmpty(extContent) ? "" : extContent);
        RequestParams signed = ParamSigner.addCommonParams(params);
        NetRequest.create().setFlags(new String[]{FLAG_SHARE}).showDialog(mActivity, false).setParams(signed).postJson(RequestCodes.surlUrl, new HttpResultListener() {
            @Override
            public void onHttpResult(String response, int statusCode, String[] flags, String errorMsg) {
                // The body is parsed only after handleResponse accepts it; a reply with no url
                // key, or with an empty url, ends silently.
                if (ResponseChecker.handleResponse(response, statusCode, errorMsg)) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.containsKey("url")) {
                        String url = jsonObject.getString("url");
                        if (!Utility.isNullOrEmpty(url)) {
                            shareLink("", url);
                        }
                    }
                }

            }
        });
    }

    private void show(ShareContent content) {
        SDKLoggerUtil.getLogger().e("mCallbackManager is null=" + (null == mCallbackManager ? "true" : "false"));
        ShareApi.share(content, null);
        // canShow decides whether the dialog can present this content; when it cannot, only an
        // error is logged and nothing here invokes the callback.
        if (shareDialog.canShow(content)) {
            shareDialog.show(content);
        } else {
            SDKLoggerUtil.getLogger().e("can't open  share dialog");
        }
    }

}
