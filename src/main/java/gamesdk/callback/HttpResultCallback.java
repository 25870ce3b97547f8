package gamesdk.callback;

import android.graphics.Bitmap;

import java.util.Map;

public abstract class HttpResultCallback {

    /**
     * 请求开始执行
     */
    public void onStart(){
    }

    /**
     * 请求执行结束
     */
    public void onFinish(){
    }

    /**
     * 请求成功, 返回字节数据
     *
     * @param bytes 字节数据
     */
    public void onSuccessBytes(byte[] bytes){
    }

    /***
     * 请求成功, 返回内容和headers
     *
     * @param responseHeaders headers
     * @param bytes 字节数据
     */
    public void onBytesWithHeaders(Map<String, String> responseHeaders, byte[] bytes) {
        String content = new String(bytes);
        onSuccess(content);
    }

    /**
     * 请求成功, 返回字符串
     */
    public void onSuccess(String responseString){
    }

    /**
     * 请求错误
     *
     * @param statusCode 返回的状态码
     * @param error 错误描述
     */
    public void onError(int statusCode, final String error){
    }

    /**
     * 请求错误
     *
     * @param errorNum 错误代码
     * @param error 错误描述
     */
    public void onFailure(int errorNum, final String error, String url) {

    }

    /**
     * 请求被取消
     */
    public void onCancel(){
    }

    /**
     * 成功返回bitmap格式
     *
     * @param headers response headers
     * @param data 二进制数据
     */
    public void onUploaded(Map<String, String> headers, Bitmap data) {

    }
}
