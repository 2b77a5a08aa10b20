/*
 * Class-wide logging switch. print drops every message unless setLog(true) was called. Otherwise
 * it sends the message to logcat and then to saveLog. saveLog writes only while saving is on and a
 * writer is open. The flags and the single writer are shared static state. Opening, writing and
 * closing all run inside synchronized methods, so setIsSaveLogFile must be called with a context
 * before anything reaches the file.
 */
package com.jieli.jl_bt_connect.util;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 连接库日志: prints to logcat while on, and appends to a file under the app's storage while
 * saving is on.
 */
public class JL_Log {
    /**
     * Passed, with the context, to FileOpHelper.createFilePath to get the real path.
     */
    private static final String LOG_FILE = "/jl_log/jl_bt_connect_log.txt";
    private static boolean isLog = false;
    private static boolean isSaveLogFile = false;
    private static Writer mLogWriter;

    public static boolean isLog() {
        return isLog;
    }

    public static void setLog(boolean log) {
        isLog = log;
    }

    public static boolean getSaveLogFile() {
        return isSaveLogFile;
    }

    /**
     * Each call closes the current writer first, so repeated calls never hold two open, and
     * passing false only closes it. With a null context or an empty path, the flag stays true but
     * no writer exists, so nothing is saved. The file is opened in append mode.
     */
    public static synchronized void setIsSaveLogFile(Context context, boolean isSave) {
        isSaveLogFile = isSave;
        closeLogFile();
        if (isSave && context != null) {
            String path = FileOpHelper.createFilePath(context, LOG_FILE);
            if (!CommonUtil.isTextEmpty(path)) {
                try {
                    mLogWriter = new FileWriter(path, true);
                } catch (IOException e) {
                    Log.w("JL_Log", "open log file failed: " + e.getMessage());
                }
            }
        }
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int level, String tag, String msg) {
        // Saving to the file also depends on this switch. With logging off, nothing is saved even
        // when saving is on.
        if (!isLog) return;
        // A null msg is printed as "null".
        Log.println(level, tag, String.valueOf(msg));
        saveLog(tag, msg);
    }

    private static synchronized void saveLog(String tag, String msg) {
        if (!isSaveLogFile || mLogWriter == null) return;
        try {
            // Locale.US keeps the month-day time stamp in ASCII digits.
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            mLogWriter.write(time + " " + tag + ": " + msg + "\n");
            // Each line is flushed at once.
            mLogWriter.flush();
        } catch (IOException e) {
            // After a write error the writer is dropped but the flag stays true. Saving stays off
            // until setIsSaveLogFile is called again.
            closeLogFile();
        }
    }

    private static void closeLogFile() {
        if (mLogWriter != null) {
            try {
                mLogWriter.close();
            } catch (IOException ignored) {
            }
            // The writer is set to null so that later saveLog calls return early.
            mLogWriter = null;
        }
    }
}
