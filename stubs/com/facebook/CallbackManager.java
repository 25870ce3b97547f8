// Stand-in for the Facebook SDK's CallbackManager: routes activity results for the login and share
// request codes to the callbacks registered for them.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    int LOGIN_REQUEST_CODE = 64206;
    int SHARE_REQUEST_CODE = 64207;

    /** Returns true when a callback was registered for requestCode and received the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
