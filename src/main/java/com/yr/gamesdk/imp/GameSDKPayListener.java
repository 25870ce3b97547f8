/*
 * Callback that receives a PayResult when a payment ends.
 */
package com.yr.gamesdk.imp;

import com.yr.gamesdk.bean.PayResult;

public interface GameSDKPayListener {

    void onPay(PayResult payResult);

    enum PayStatus {

        SUCCEED,
        FAILURE
    }


}
