/*
 * Sends one JSON POST on its own thread. The constructor stores the config, params and callback,
 * then starts the thread, so creating the object fires the request. Each instance runs run exactly
 * once.
 */
package app.http;

import app.request.RequestConfig;
import gamesdk.callback.HttpResultCallback;
import gamesdk.pair.RequestParams;

/**
 * 在子线程中发送异步请求，结果经由HttpHelper回到主线程
 */
public class HttpRequestTask implements Runnable {
    private final RequestConfig config;
    private final RequestParams params;
    private final HttpResultCallback listener;

    public HttpRequestTask(RequestConfig config, RequestParams params, HttpResultCallback listener) {
        this.config = config;
        this.params = params;
        this.listener = listener;
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Serializes the params to a JSON string here, on the worker thread, and hands the URL,
        // body and callback to HttpHelper.
        new HttpHelper().postJson(config.url, params.getJsonObject().toJSONString(), listener);
    }
}
