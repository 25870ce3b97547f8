/*
 * Routes one already formatted log message by its priority code. Logcat output happens only while
 * the SDK debug flag is set, but every recognized level is also written to the log file whatever
 * the flag says. Codes come from the logger factory's constants, and any other value, including
 * the JSON code, matches no case and is dropped.
 */
package com.yr.gamesdk.utils.logger;

import android.util.Log;

import com.yr.gamesdk.manager.YRGameSDKManager;

class AndroidLogPrinter {


    public static void print(int priority, String tag, String message) {
        printLevel(priority, tag, message);
    }

    private static void printLevel(int priority, String tag, String message) {
        // Each case reads the debug flag again, so the flag is checked per message and a change
        // takes effect on the next call.
        switch (priority) {
            case LoggerCreateUtil.E:
                if (YRGameSDKManager.isIsDebugModel()) {
                    Log.e(tag, message);
                }

                LogFileWriter.getInstance().error(tag, message);
                break;
            case LoggerCreateUtil.D:
                if (YRGameSDKManager.isIsDebugModel()) {
                    Log.d(tag, message);
                }

                LogFileWriter.getInstance().debug(tag, message);
                break;
            case LoggerCreateUtil.I:
                if (YRGameSDKManager.isIsDebugModel()) {
                    Log.i(tag, message);
                }

                LogFileWriter.getInstance().info(tag, message);
                break;
            case LoggerCreateUtil.W:
                if (YRGameSDKManager.isIsDebugModel()) {
                    Log.w(tag, message);
                }

                LogFileWriter.getInstance().warn(tag, message);
                break;
            case LoggerCreateUtil.V:
                if (YRGameSDKManager.isIsDebugModel()) {
                    Log.v(tag, message);
                }

                LogFileWriter.getInstance().verbose(tag, message);
                break;
        }

    }

}
