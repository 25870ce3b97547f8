// Stand-in for the Facebook SDK's ShareApi (posting without a dialog): there is no logged-in Graph session
// here, so a given callback gets an error; with no callback nothing happens.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        if (callback != null) {
            callback.onError(new FacebookException("not logged in"));
        }
    }
}
