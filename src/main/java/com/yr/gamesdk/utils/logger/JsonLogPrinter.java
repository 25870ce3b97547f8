/*
 * Formats a JSON string for reading and logs it. It goes to logcat only in debug model, but is
 * always written through LogFileWriter.
 */
package com.yr.gamesdk.utils.logger;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.yr.gamesdk.manager.YRGameSDKManager;

class JsonLogPrinter {

    public static void print(String tag, String json) {
        String text = format(json);
        if (YRGameSDKManager.isIsDebugModel()) {
            Log.i(tag, text);
        }

        // Outside the debug check, so the file log gets every message even when logcat is silent.
        LogFileWriter.getInstance().info(tag, text);
    }

    // 格式化JSON，不是JSON时原样输出
    private static String format(String json) {
        // Returns the literal text "null" so the log line is never empty.
        if (json == null) {
            return "null";
        }
        try {
            Object obj = JSON.parse(json);
            // Pretty-prints whatever fastjson parsed; a null parse result falls back to the raw
            // text.
            return obj == null ? json : JSON.toJSONString(obj, true);
        } catch (Exception e) {
            // Input that fails to parse, such as plain prose, is logged unchanged.
            return json;
        }
    }
}
