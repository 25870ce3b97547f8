/*
 * Unchecked counterpart of the SDK's checked exception, so callers need not declare it; the
 * message is optional.
 */
package com.yr.gamesdk.utils;

public class GameSDKRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 6564836644007879787L;

    public GameSDKRuntimeException() {

    }

    public GameSDKRuntimeException(String detailMessage) {
        super(detailMessage);
    }

}
