/*
 * Contract exposing a retry count and a current timeout, where retry may throw GameSDKException.
 */
package gamesdk.callback;

import com.yr.gamesdk.utils.GameSDKException;

public interface RetryPolicy {

    public int getRetryCount();

    public int getCurrentTimeout();

    public void retry(GameSDKException e) throws GameSDKException;
}
