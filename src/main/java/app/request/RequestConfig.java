/*
 * Mutable holder of per-request settings in public fields. Each instance defaults to five retries,
 * UTF-8 encoding and its own DefaultRetryPolicy.
 */
package app.request;

import gamesdk.callback.RetryPolicy;

public class RequestConfig {

    public int connectTimeout = 0;
    public int readTimeout = 0;
    public int maxRetry = 5;
    public int mode;
    public String url;
    public Boolean showProgress = null;
    public String body;
    public Object tag;
    public boolean cacheEnabled;
    public String encoding = "UTF-8";
    public RetryPolicy retryPolicy = new DefaultRetryPolicy();

}
