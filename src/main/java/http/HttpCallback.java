package http;

public abstract class HttpCallback {
    /**
     * @param result 请求成功返回的数据
     */
    public void onSuccess(String result) {/*may be override*/}

    /**
     * @param errorNo 错误编号
     * @param strMsg  失败请求的理由
     */
    public void onFailure(int errorNo, String strMsg) {/*may be override*/}

    public void onFinish() {/*may be override*/}
}
