/*
 * Callback for login and registration outcomes, with enums naming login channels and result
 * statuses.
 */
package com.yr.gamesdk.imp;

import com.yr.gamesdk.bean.LoginResult;
import com.yr.gamesdk.bean.RegisterResult;

public interface GameSDKUserBehaviorListener {

    void onLogin(LoginResult loginResult);

    void onRegister(RegisterResult registerResult);

    enum LoginType{
        GUEST,
        ACCOUNTS,
        FACEBOOK
    }

    /**
     * Login has a cancel status, while registration has only succeed and failure.
     */
    enum Status{
        LOGIN_TYPE_FAIRLY,
        LOGIN_TYPE_SUCCEED,
        LOGIN_TYPE_CANCEL,

        REGISTER_TYPE_FAIRLY,
        REGISTER_TYPE_SUCCEED,
    }

}
