/*
 * Plain data holder for one HTTP request, with a getter and setter for each field and a toString
 * that prints them all. Every field is a string or a number: flags are kept as flagJson, and
 * dialog display is an int rather than a boolean. No method validates or converts what is set.
 */
package app.http;

public class HttpRecord {
    /**
     * Intended values for type; setType accepts any int, so nothing stops values other than 1 and
     * 2.
     */
    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;

    private long id;
    private String flagJson;
    private String url;
    private String params;
    private String files;

    private String gotoActName;
    private String method;
    private String listenerName;
    /**
     * This is an int, not a boolean, and the class puts no limit on it, so the meaning of each
     * value is set by whoever reads and writes it.
     */
    private int showDialog;
    private int count;
    private int type;
    /**
     * Stored as a raw long; this class enforces no unit or clock.
     */
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFlagJson() {
        return flagJson;
    }

    public void setFlagJson(String flagJson) {
        this.flagJson = flagJson;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getListenerName() {
        return listenerName;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public int getShowDialog() {
        return showDialog;
    }

    public void setShowDialog(int showDialog) {
        this.showDialog = showDialog;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getGotoActName() {
        return gotoActName;
    }

    public void setGotoActName(String gotoActName) {
        this.gotoActName = gotoActName;
    }

    @Override
    public String toString() {
        // Prints params and url in full and labels gotoActName as gotoActName_Position, so
        // searches in the logs must use that label.
        return "HttpRecord{" +
                "id=" + id +
                ", flagJson='" + flagJson + '\'' +
                ", url='" + url + '\'' +
                ", params='" + params + '\'' +
                ", files='" + files + '\'' +
                ", method='" + method + '\'' +
                ", listenerName='" + listenerName + '\'' +
                ", gotoActName_Position='" + gotoActName + '\'' +
                ", showDialog=" + showDialog +
                ", count=" + count +
                ", type=" + type +
                ", createTime=" + createTime +
                '}';
    }
}
