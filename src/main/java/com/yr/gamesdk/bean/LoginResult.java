/*
 * Mutable holder for the outcome of a login: the status and login type enums from
 * GameSDKUserBehaviorListener, the account and session id, a result status string, error text and
 * whether the user is bound. It does no work of its own; callers fill it through the setters and
 * read it back through the getters.
 */
package com.yr.gamesdk.bean;

import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;

/**登录后返回**/
public class LoginResult {
    /**
     * Both enum fields stay null until set, so a switch on them without a null check throws
     * NullPointerException.
     */
    private GameSDKUserBehaviorListener.Status loginStatus;
    private GameSDKUserBehaviorListener.LoginType loginType;
    /**
     * accounts and userSID start as empty strings, so a result that never receives them reads ""
     * rather than null; errorInfo and impResultStatus, by contrast, start null.
     */
    private String accounts = "";
    private String userSID = "";
    private String impResultStatus;
    private String errorInfo;
    /**
     * Starts false; the accessors are isBindUser and setBindUser, following the JavaBean boolean
     * pattern rather than the field name.
     */
    private boolean isBindUser = false;

    public boolean isBindUser() {
        return isBindUser;
    }

    public void setBindUser(boolean bindUser) {
        isBindUser = bindUser;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getImpResultStatus() {
        return impResultStatus;
    }

    public void setImpResultStatus(String impResultStatus) {
        this.impResultStatus = impResultStatus;
    }

    public String getUserSID() {
        return userSID;
    }

    public void setUserSID(String userSID) {
        this.userSID = userSID;
    }

    public GameSDKUserBehaviorListener.Status getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(GameSDKUserBehaviorListener.Status loginStatus) {
        this.loginStatus = loginStatus;
    }

    public GameSDKUserBehaviorListener.LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(GameSDKUserBehaviorListener.LoginType loginType) {
        this.loginType = loginType;
    }

    public String getAccounts() {
        return accounts;
    }

    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }

    /**
     * Prints every field; null enums and strings show as the text null.
     */
    @Override
    public String toString() {
        return "LoginResult{" +
                "loginStatus=" + loginStatus +
                ", loginType=" + loginType +
                ", accounts='" + accounts + '\'' +
                ", userSID='" + userSID + '\'' +
                ", impResultStatus='" + impResultStatus + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                ", isBindUser=" + isBindUser +
                '}';
    }
}
