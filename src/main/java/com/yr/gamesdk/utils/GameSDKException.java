/*
 * Checked exception for SDK errors, optionally with a detail message, which callers must catch or
 * declare.
 */
package com.yr.gamesdk.utils;

public class GameSDKException extends Exception {
    private static final long serialVersionUID = 6564836644007879787L;

    public GameSDKException() {

    }

    public GameSDKException(String detailMessage) {
        super(detailMessage);
    }

}
