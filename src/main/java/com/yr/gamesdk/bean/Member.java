/*
 * One locally saved account, held as an element of MemberModel's list. The public no-argument
 * constructor and the getter/setter pairs let JSON mapping create it and fill each field.
 */
package com.yr.gamesdk.bean;

/**本地保存的登录账号**/
public class Member {
    private String userName;
    private String userPassword;
    /**
     * Defaults to 0 when the saved JSON has no value for it.
     */
    private int userType;
    private boolean otherUserBinding;
    /**
     * Like otherUserBinding, this is false unless set. The class itself does not ensure that only
     * one member in a list is marked as last login.
     */
    private boolean lastLogin;

    public Member() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isOtherUserBinding() {
        return otherUserBinding;
    }

    public void setOtherUserBinding(boolean otherUserBinding) {
        this.otherUserBinding = otherUserBinding;
    }

    public boolean isLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(boolean lastLogin) {
        this.lastLogin = lastLogin;
    }
}
