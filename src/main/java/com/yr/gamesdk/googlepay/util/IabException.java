/*
 * Wraps a BillingResult in a checked exception. Each constructor ends in the (BillingResult,
 * Exception) form, which takes the message from the result and keeps it for getResult.
 */
package com.yr.gamesdk.googlepay.util;

/**
 * 支付问题派生的异常类。
 */
public class IabException extends Exception {
    BillingResult mResult;



    public IabException(BillingResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }
    public IabException(BillingResult r, Exception cause) {
        // A null result fails here with NullPointerException.
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }
    public BillingResult getResult() { return mResult; }
}
