/*
 * Builds and dispatches HTTP requests. A RequestBuilder gathers a RequestConfig, RequestParams and
 * an HttpResultCallback through chained setters, and execute checks them and fills in defaults. It
 * then calls the listener's onStart and hands off to HttpRequestTask in ASYNC mode, or to
 * HttpHelper.postJson in any other mode. The static send and sendAsync helpers wrap this chain for
 * the common case.
 */
package app.request;

import app.http.HttpHelper;
import app.http.HttpRequestTask;

import android.text.TextUtils;

import gamesdk.callback.HttpResultCallback;
import gamesdk.callback.RetryPolicy;
import gamesdk.pair.RequestParams;

public class RequestSender {

    /**
     * 请求模式，同步、异步
     */
    public interface RequestType {
        /**
         * These are the only mode values prepare tests, and it tests only for ASYNC. Any other
         * value, not just SYNC, is sent as a blocking JSON post, but only SYNC gets the query
         * string appended.
         */
        int SYNC = 0;
        int ASYNC = 1;
    }

    /*
     * Send http request in the default mode
     * @param url URL address
     * @param params request parameters
     * @param listener event listener
     */
    public static void send(String url, RequestParams params, HttpResultCallback listener) {
        // There is no setMode call here, so mode, progress and the other settings keep whatever a
        // fresh RequestConfig holds.
        new RequestSender.RequestBuilder()
                .setUrl(url)
                .setParams(params)
                .setListener(listener)
                .execute();
    }

    /**
     * Send http request in async
     */
    public static void sendAsync(String url, RequestParams params, HttpResultCallback listener) {
        // setMode(ASYNC) also sets showProgress to false, so this request shows no progress.
        new RequestSender.RequestBuilder()
                .setUrl(url)
                .setParams(params)
                .setMode(RequestType.ASYNC)
                .setListener(listener)
                .execute();
    }

    public static class RequestBuilder {

        /**
         * setConfig replaces this object, so any setter called before setConfig is lost. Setters
         * called after it write into the object that was passed in.
         */
        private RequestConfig config;
        private RequestParams params;
        private HttpResultCallback listener;

        public RequestBuilder() {
            this.config = new RequestConfig();
        }

        public RequestBuilder setParams(RequestParams p) {
            params = p;
            return this;
        }

        public RequestBuilder setListener(HttpResultCallback l) {
            listener = l;
            return this;
        }

        public RequestBuilder setTag(Object tag) {
            config.tag = tag;
            return this;
        }

        public RequestBuilder setConfig(RequestConfig c) {
            config = c;
            return this;
        }

        public RequestBuilder setConnectTimeout(int t) {
            config.connectTimeout = t;
            return this;
        }

        public RequestBuilder setReadTimeout(int t) {
            config.readTimeout = t;
            return this;
        }

        public RequestBuilder setBody(String b) {
            config.body = b;
            return this;
        }

        public RequestBuilder setMaxRetry(int i) {
            config.maxRetry = i;
            return this;
        }

        public RequestBuilder setCacheEnabled(boolean b) {
            config.cacheEnabled = b;
            return this;
        }

        /**
         * Choosing ASYNC overwrites an earlier setShowProgress(true) with false. To keep a
         * progress indicator in async mode, call setShowProgress after setMode.
         */
        public RequestBuilder setMode(int i) {
            config.mode = i;
            if (i == RequestType.ASYNC) {
                config.showProgress = false;
            }
            return this;
        }

        public RequestBuilder setShowProgress(boolean b) {
            config.showProgress = b;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            config.url = url;
            return this;
        }

        public RequestBuilder setRetryPolicy(RetryPolicy policy) {
            config.retryPolicy = policy;
            return this;
        }

        public RequestBuilder setEncoding(String encoding) {
            config.encoding = encoding;
            return this;
        }

        private RequestBuilder prepare() {
            if (TextUtils.isEmpty(config.url)) {
                throw new RuntimeException("Request url is empty");
            }

            // A null params becomes an empty one, so the later getJsonObject call always has an
            // object to serialize. In that case no query string is added.
            if (params == null) {
                params = new RequestParams();
            } else {
                // Only SYNC appends the query string, and it changes config.url in place. The same
                // params are still posted as the JSON body below, so a sync request carries them
                // twice.
                if (config.mode == RequestType.SYNC) {
                    config.url += params.toQueryString();
                }
            }
            // The default applies only when showProgress was left unset: true for SYNC, false
            // otherwise. A value set through setShowProgress or setMode takes precedence.
            if (config.showProgress == null) {
                if (config.mode == RequestType.SYNC) {
                    config.showProgress = true;
                } else {
                    config.showProgress = false;
                }
            }
            // onStart fires before the request is handed off, and only when a listener was set.
            if (listener != null) {
                listener.onStart();
            }

            if (config.mode == RequestType.ASYNC) {
                // The task is only constructed here with the builder's config. No further call is
                // made on it and no reference is kept.
                new HttpRequestTask(config, params, listener);
            } else {
                new HttpHelper().postJson(config.url, params.getJsonObject().toJSONString(), listener);
            }

            return this;
        }

        // Notifies the listener that the request started, then sends it
        public void execute() {
            prepare();
        }

    }

}
