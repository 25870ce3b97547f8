/*
 * Mutable holder for the outcome of a registration: a status enum from
 * GameSDKUserBehaviorListener, the account, session id, error text and a result status string. It
 * has the same shape as LoginResult but no login type or binding flag. Callers fill and read it
 * only through its accessors.
 */
package com.yr.gamesdk.bean;

import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;

/**注册后返回**/
public class RegisterResult {
    /**
     * registerStatus stays null until set, so checks against a Status constant need a null guard
     * first.
     */
    private GameSDKUserBehaviorListener.Status registerStatus;
    /**
     * accounts and userSID start as "" rather than null, while errorInfo and impResultStatus start
     * null.
     */
    private String accounts = "";
    private String userSID = "";
    private String errorInfo;
    private String impResultStatus;

    public String getImpResultStatus() {
        return impResultStatus;
    }

    public void setImpResultStatus(String impResultStatus) {
        this.impResultStatus = impResultStatus;
    }

    public GameSDKUserBehaviorListener.Status getRegisterStatus() {
        return registerStatus;
    }

    public void setRegisterStatus(GameSDKUserBehaviorListener.Status registerStatus) {
        this.registerStatus = registerStatus;
    }

    public String getAccounts() {
        return accounts;
    }

    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }

    public String getUserSID() {
        return userSID;
    }

    public void setUserSID(String userSID) {
        this.userSID = userSID;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * Prints every field; strings left null show as the text null, while the defaulted ones show
     * as empty quotes.
     */
    @Override
    public String toString() {
        return "RegisterResult{" +
                "registerStatus=" + registerStatus +
                ", accounts='" + accounts + '\'' +
                ", userSID='" + userSID + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                ", impResultStatus='" + impResultStatus + '\'' +
                '}';
    }
}
