/*
 * Appends timestamped entries to daily log files in a Logs folder under the app's internal files
 * directory, creating the folder when it is missing. A lazily created singleton resolves the
 * folder path from the application context once. The five level methods and errorLog all funnel
 * into one synchronized method that opens the day's file in append mode, writes one entry and
 * closes it. The level methods share the info file prefix, while errorLog writes to a separate
 * error file.
 */
package com.yr.gamesdk.utils.logger;

import android.content.Context;

import com.yr.gamesdk.utils.ContextUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LogFileWriter {
    private static final char verboseLevel = 'V';
    private static final char debugLevel = 'D';
    private static final char infoLevel = 'I';
    private static final char warnLevel = 'W';
    private static final char errorLevel = 'E';
    private static final String LOG_DIR_NAME = "/Logs";
    private static String tag = LogFileWriter.class.getSimpleName();
    /**
     * Static but assigned by the constructor; writeLogFile reads it and is only reachable through
     * the instance, so it is set before any write.
     */
    private static String logDirPath = null;
    /**
     * Neither formatter is thread-safe; they are only used inside the synchronized writeLogFile,
     * which serializes access.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy_MM_dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static volatile LogFileWriter instance = null;

    private LogFileWriter() {
        this.initLogDir(ContextUtil.getApplicationContext());
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check stops two racing threads from each building a writer.
     */
    public static LogFileWriter getInstance() {
        if (instance == null) {
            synchronized(LogFileWriter.class) {
                if (instance == null) {
                    instance = new LogFileWriter();
                }
            }
        }

        return instance;
    }

    private void initLogDir(Context context) {
        logDirPath = getFilesDirPath(context) + "/Logs";
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getPath();
    }

    public String getLogDirPath(Context context) {
        return getFilesDirPath(context) + "/Logs";
    }

    public void verbose(String module, String msg) {
        writeLog('V', module, msg);
    }

    public void debug(String module, String msg) {
        writeLog('D', module, msg);
    }

    public void info(String module, String msg) {
        writeLog('I', module, msg);
    }

    public void warn(String module, String msg) {
        writeLog('W', module, msg);
    }

    public void error(String module, String msg) {
        writeLog('E', module, msg);
    }

    /**
     * A warning on a given day therefore lands in game_info_log_<yyyy_MM_dd>.log, told apart from
     * other levels only by the 'W' in its entry.
     */
    private void writeLog(char level, String module, String msg) {
        writeLogFile(level, module, msg, "/game_info_log_", ".log");
    }

    public void errorLog(String module, String msg) {
        writeLogFile('E', module, msg, "/game_error_log_", ".log");
    }

    private synchronized void writeLogFile(char level, String module, String msg, String prefix, String suffix) {
        String day = dayFormat.format(new Date(System.currentTimeMillis()));
        String time = timeFormat.format(new Date(System.currentTimeMillis()));
        String logFile = logDirPath + prefix + day + suffix;
        // An entry has the form time/level/module:msg followed by a blank line, for example
        // "<time>/W/Net:timeout".
        String logText = time + "/" + level + "/" + module + ":" + msg + "\n\n";
        File file = new File(logDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        BufferedWriter writer = null;

        try {
            // Append mode keeps earlier entries of the same day, and no file handle is held
            // between calls.
            FileOutputStream fos = new FileOutputStream(logFile, true);
            writer = new BufferedWriter(new OutputStreamWriter(fos));
            writer.write(logText);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing flushes the buffered text; if the open fails, writer stays null and nothing
            // is written.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public File[] listLogFiles() {
        String logDir = this.getFilesDirPath(ContextUtil.getApplicationContext()) + "/Logs";
        File dir = new File(logDir);
        // Recomputes the path from the context rather than using the cached one; returns null when
        // the folder is missing or not a directory.
        return dir.exists() && dir.isDirectory() ? dir.listFiles() : null;
    }
}
