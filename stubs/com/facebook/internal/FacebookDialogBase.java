// Stand-in for the Facebook SDK's FacebookDialogBase: starts FacebookActivity for result with the dialog's
// request code; the result reaches the callback registered on the CallbackManager.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, callback);
    }

    public boolean canShow(CONTENT content) {
        return content != null && activity != null;
    }

    public void show(CONTENT content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        putContent(intent, content);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Puts what the dialog shows into the intent that starts FacebookActivity. */
    protected abstract void putContent(Intent intent, CONTENT content);
}
