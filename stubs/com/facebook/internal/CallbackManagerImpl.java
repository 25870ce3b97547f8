// Stand-in for the Facebook SDK's CallbackManagerImpl: one callback per request code; a result with an
// "error" extra goes to onError, RESULT_OK to onSuccess, anything else to onCancel.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

    /** Registers callback for requestCode, replacing any earlier one. */
    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the Facebook SDK, where the registered callback receives the raw result and
        // parses it, this stub itself chooses onError, onSuccess or onCancel from the extras and
        // the result code.
        FacebookCallback<Object> callback = (FacebookCallback<Object>) callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        Intent result = data != null ? data : new Intent();
        String error = result.getStringExtra(FacebookActivity.EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(requestCode == LOGIN_REQUEST_CODE ? loginResult(result)
                    : new Sharer.Result(result.getStringExtra(FacebookActivity.EXTRA_POST_ID)));
        } else {
            callback.onCancel();
        }
        return true;
    }

    private static LoginResult loginResult(Intent data) {
        AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN),
                data.getStringExtra(FacebookActivity.EXTRA_USER_ID));
        AccessToken.setCurrentAccessToken(token);
        return new LoginResult(token);
    }
}
