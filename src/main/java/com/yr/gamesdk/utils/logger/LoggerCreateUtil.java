/*
 * Hands out one cached logger per tag and turns each call into a formatted message routed by
 * priority. The five standard levels go to the logcat/file printer and the JSON code goes to the
 * JSON printer. The default tag is prefixed with a fixed SDK version string, while a non-empty
 * per-call custom tag replaces it entirely, without that prefix. Static helpers expose the log
 * folder and its files through the file writer.
 */
package com.yr.gamesdk.utils.logger;

import com.yr.gamesdk.utils.ContextUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoggerCreateUtil {
    /**
     * These codes are the ones AndroidLogPrinter switches on; JSON is handled only in printLogger
     * here.
     */
    public static final int D = 2;
    public static final int E = 1;
    public static final int I = 3;
    public static final int JSON = 6;
    public static final int V = 5;
    public static final int W = 4;
    /**
     * Keyed by the raw tag and guarded by the class lock; null and "" become separate entries,
     * though both get the default tag.
     */
    private static final Map<String, LoggerCreateUtil> instances = new HashMap<String, LoggerCreateUtil>();
    private String tag;

    public static LoggerCreateUtil getLogger(String tagInfo) {
        synchronized (LoggerCreateUtil.class) {
            LoggerCreateUtil instance = instances.get(tagInfo);
            if (instance == null) {
                instance = new LoggerCreateUtil(tagInfo);
                instances.put(tagInfo, instance);
            }
            return instance;
        }
    }

    /**
     * For example, tagInfo "Pay" gives the tag "YRGameSDK_:2.3.0/Pay".
     */
    private LoggerCreateUtil(String tagInfo) {
        if (tagInfo != null && !tagInfo.equals(""))
            tag = getVersionInfo() + "/" + tagInfo;
        else
            tag = getVersionInfo() + "/SDKDefaultInfoLogger";
    }

    public String getVersionInfo() {
        return "YRGameSDK_:2.3.0";
    }


    private void printLogger(int priority, String customTag, String message, Object... args) {
        if (customTag == null || customTag.equals("")) {
            customTag = tag;
        }

        String formatData = getFormatData(message, args);
        // A priority outside the six codes matches no case and the message is dropped silently.
        switch (priority) {
            case V:
            case W:
            case I:
            case D:
            case E:
                AndroidLogPrinter.print(priority, customTag, formatData);
                break;
            case JSON:
                JsonLogPrinter.print(customTag, formatData);
        }

    }

    private void printLogger(int priority, String message, Object... args) {
        printLogger(priority, "", message, args);
    }

    public void printJson(String json) {
        // Resolves to the overload with an empty args array, so the JSON text is never passed
        // through String.format and the default tag is used.
        printLogger(JSON, json);
    }

    public void printJson(String customTag, String json) {
        printLogger(JSON, customTag, json, new Object[0]);
    }

    public void v(String message, Object... args) {
        printLogger(V, message, args);
    }

    public void v(String customTag, String message, Object... args) {
        printLogger(V, customTag, message, args);
    }

    public void w(String message, Object... args) {
        printLogger(W, message, args);
    }

    public void w(String customTag, String message, Object... args) {
        printLogger(W, customTag, message, args);
    }

    public void i(String message, Object... args) {
        printLogger(I, message, args);
    }

    public void i(String customTag, String message, Object... args) {
        printLogger(I, customTag, message, args);
    }

    public void d(String message, Object... args) {
        printLogger(D, message, args);
    }

    public void d(String customTag, String message, Object... args) {
        printLogger(D, customTag, message, args);
    }

    public void e(String message, Object... args) {
        printLogger(E, message, args);
    }

    public void e(String customTag, String message, Object... args) {
        printLogger(E, customTag, message, args);
    }

    /**
     * With no args the text is returned unchanged, so a literal '%' is harmless; with args, for
     * example ("id=%d", 5) gives "id=5", and specifiers that do not match the args make
     * String.format throw.
     */
    public String getFormatData(String format, Object... args) {
        return args != null && args.length != 0 ? String.format(format, args) : format;
    }

    public static File[] getAllLogFiles() {
        return LogFileWriter.getInstance().listLogFiles();
    }

    /**
     * Builds the folder path from the context on every call instead of reading the writer's cached
     * path.
     */
    public static String getRootLoggerFile() {
        return LogFileWriter.getInstance().getLogDirPath(ContextUtil.getApplicationContext());
    }
}
