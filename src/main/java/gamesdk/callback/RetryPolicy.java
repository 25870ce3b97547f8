package gamesdk.callback;

import com.yr.gamesdk.utils.GameSDKException;

public interface RetryPolicy {

    public int getMaxRetries();

    public int getRetryDelay();

    public void handleException(GameSDKException e) throws GameSDKException;
}
