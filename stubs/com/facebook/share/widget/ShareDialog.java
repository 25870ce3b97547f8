// Stand-in for the Facebook SDK's ShareDialog: shows share content in FacebookActivity, passing a link
// content's URL as the EXTRA_LINK extra.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, CallbackManager.SHARE_REQUEST_CODE);
    }

    @Override
    protected void putContent(Intent intent, ShareContent content) {
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).getContentUrl() != null) {
            intent.putExtra(FacebookActivity.EXTRA_LINK, ((ShareLinkContent) content).getContentUrl().toString());
        }
    }
}
