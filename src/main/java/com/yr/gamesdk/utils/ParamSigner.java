/*
 * Adds shared device fields to a request's parameters in place and returns the same object, so
 * calls can be chained.
 */
package com.yr.gamesdk.utils;

import android.text.TextUtils;

import com.yr.gamesdk.config.GameSDKConfig;

import gamesdk.pair.RequestParams;

public class ParamSigner {

    /**
     * 添加公共参数
     *
     * @param params 添加到此请求参数上
     */
    public static RequestParams addCommonParams(RequestParams params) {
        String ip = GameSDKConfig.getInstance().getHostIP();
        // The ip key is added only when a host IP is configured, so some requests carry no ip.
        if (!TextUtils.isEmpty(ip)) {
            params.put("ip", ip);
        }
        // Every request sends this fixed MAC string rather than one read from the device.
        params.put("mac", "02:00:00:00:00:00");
        params.put("deviceId", UniqueIdentifierUtil.getId());
        return params;
    }
}
