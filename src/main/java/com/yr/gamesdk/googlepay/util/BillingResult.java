/*
 * Immutable outcome of one billing call. isSuccess and isFailure depend only on comparing the code
 * with BillingHelper.BILLING_RESPONSE_RESULT_OK.
 */
package com.yr.gamesdk.googlepay.util;

/**
 * 一次计费操作的结果：响应码（0 为成功）与说明。
 */
public class BillingResult {
    private final int mResponse;
    private final String mMessage;

    public BillingResult(int response, String message) {
        mResponse = response;
        // Replaces a null or blank message, so getMessage never returns either. For example, (3, "
        // ") stores "response 3", and toString then gives "BillingResult: response 3 (response
        // 3)".
        mMessage = message == null || message.trim().isEmpty() ? "response " + response : message;
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == BillingHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() {
        return "BillingResult: " + mMessage + " (response " + mResponse + ")";
    }
}
