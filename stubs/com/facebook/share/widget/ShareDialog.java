// Stand-in for the Facebook SDK's ShareDialog: shows share content in FacebookActivity, passing a link
// content's URL, quote and hashtag, or a photo content's bitmaps, as extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, CallbackManager.SHARE_REQUEST_CODE);
    }

    @Override
    protected void putContent(Intent intent, ShareContent content) {
        // Only link and photo content add extras, so any other ShareContent starts
        // FacebookActivity with none, whereas the SDK's ShareDialog also shows video and media
        // content.
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            if (link.getContentUrl() != null) {
                intent.putExtra(FacebookActivity.EXTRA_LINK, link.getContentUrl().toString());
            }
            intent.putExtra(FacebookActivity.EXTRA_QUOTE, link.getQuote());
            if (link.getShareHashtag() != null) {
                intent.putExtra(FacebookActivity.EXTRA_HASHTAG, link.getShareHashtag().getHashtag());
            }
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                bitmaps.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra(FacebookActivity.EXTRA_PHOTOS, bitmaps);
        }
    }
}
