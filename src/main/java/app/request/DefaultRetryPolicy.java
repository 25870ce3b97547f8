package app.request;

import gamesdk.callback.RetryPolicy;

import com.yr.gamesdk.utils.GameSDKException;

public class DefaultRetryPolicy implements RetryPolicy {

    /** The default starting socket timeout for requests (in milliseconds). */
    public static final int DEFAULT_TIMEOUT = 3000;

    /** The default backoff multiplier. */
    public static final float DEFAULT_BACKOFF = 1f;

    /** The default maximum number of retries. */
    public static final int DEFAULT_MAX_RETRIES = 1;

    private final int maxRetries;

    /** Current retry count. */
    private int retryCount;

    /** The current timeout in milliseconds. */
    private int timeout;

    /** The backoff multiplier for the policy. */
    private final float backoffFactor;

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF);
    }

    public DefaultRetryPolicy(int timeout, int maxRetries, float backoffFactor) {
        this.timeout = timeout;
        this.maxRetries = maxRetries;
        this.backoffFactor = backoffFactor;
    }

    @Override public int getCurrentTimeout() {
        return timeout;
    }

    @Override public int getRetryCount() {
        return retryCount;
    }

    @Override public void retry(GameSDKException exception) throws GameSDKException {
        retryCount++;
        timeout += (timeout * backoffFactor);
        if (!canRetry()) {
            throw exception;
        }
    }

    protected boolean canRetry() {
        return retryCount <= maxRetries;
    }
}
