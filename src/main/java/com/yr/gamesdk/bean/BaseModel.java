/*
 * Generic envelope for a backend JSON response: a status code, a message and a payload whose type
 * T is chosen per call, plus extra string and int fields that travel alongside it. It holds state
 * only, with no parsing or validation of its own.
 */
package com.yr.gamesdk.bean;

/**后台接口返回JSON解析出的实体**/
public class BaseModel<T> {
    /**
     * status and flag start at -1, so an instance where they are never set reads -1 rather than 0;
     * callers comparing against 0 can tell an unset value from a real zero.
     */
    private int status=-1;
    private String msg;
    /**
     * data stays null until set, so callers must check it before use even when status looks
     * successful.
     */
    private T data;
    private int flag=-1;
    private String adjustLogin;
    private String adjustInit;
    private String packagename;
    /**
     * Unlike flag, wflag has no explicit start value and defaults to 0 when never set.
     */
    private int wflag;

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public int getWflag() {
        return wflag;
    }

    public void setWflag(int wflag) {
        this.wflag = wflag;
    }

    public String getAdjustLogin() {
        return adjustLogin;
    }

    public void setAdjustLogin(String adjustLogin) {
        this.adjustLogin = adjustLogin;
    }

    public String getAdjustInit() {
        return adjustInit;
    }

    public void setAdjustInit(String adjustInit) {
        this.adjustInit = adjustInit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * data is printed through its own toString, so a payload type without one shows only its class
     * name and hash.
     */
    @Override
    public String toString() {
        return "BaseModel{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", flag=" + flag +
                ", data=" + data +
                ", adjustLogin='" + adjustLogin + '\'' +
                ", adjustInit='" + adjustInit + '\'' +
                ", packagename='" + packagename + '\'' +
                ", wflag=" + wflag +
                '}';
    }
}
