/*
 * Holds static switches for logging. d, i, w and e forward to android.util.Log only while
 * setLog(true) is in effect; the save-file flag is only stored and read back.
 */
package com.jieli.jl_bt_ota.util;

import android.util.Log;

/**
 * OTA库日志: prints to logcat while on; the save-file setting is kept as a flag.
 */
public class JL_Log {
    private static boolean isLog = false;
    private static boolean isSaveLogFile = false;

    public static boolean isIsLog() {
        return isLog;
    }

    public static void setLog(boolean log) {
        isLog = log;
    }

    public static boolean getSaveLogFile() {
        return isSaveLogFile;
    }

    public static void setIsSaveLogFile(boolean isSave) {
        isSaveLogFile = isSave;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text null before it reaches Log.
        if (isLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isLog) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isLog) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isLog) Log.e(tag, String.valueOf(msg));
    }
}
