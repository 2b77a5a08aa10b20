/*
 * Sends the app's log calls to one of three SDK log classes, chosen by the static LOG_FLAG, and
 * falls back to android.util.Log for an unknown flag. The d/i/w/e methods, isSaveLogFile and
 * enableSaveLogFile all read LOG_FLAG at call time. Call setLogFlag before them, because a later
 * change redirects only later calls. setLog and isLog ignore the flag and act on all three SDKs at
 * once.
 */
package com.example.jlbtconnect.util;

import android.content.Context;
import android.util.Log;

import com.jieli.jl_bt_connect.util.JL_Log;
import com.jieli.jl_bt_ota.util.CommonUtil;

/**
 * 工具类
 *
 */
public class Debug {
    /**
     * These values pick the SDK logger in printLog and the SDK whose file saving the two file
     * methods read or switch.
     */
    public static final int LOG_FLAG_CONNECT = 0x0; //Connect SDK Log
    public static final int LOG_FLAG_RCSP = 0x1; //RCSP SDK Log
    public static final int LOG_FLAG_OTA = 0x2; //OTA SDK Log

    /**
     * Private levels that the d/i/w/e wrappers pass to printLog. They are separate from Android's
     * Log priority constants.
     */
    private static final int LOG_LEVEL_D = 0x0;
    private static final int LOG_LEVEL_I = 0x1;
    private static final int LOG_LEVEL_W = 0x2;
    private static final int LOG_LEVEL_E = 0x3;

    /**
     * Public and mutable, and read on every call. It defaults to the connect SDK.
     */
    public static int LOG_FLAG = LOG_FLAG_CONNECT;

    public static void setLogFlag(int logFlag){
        LOG_FLAG = logFlag;
    }

    public static boolean isLog(){
        // True when logging is on in any one of the three SDKs, whatever LOG_FLAG is.
        return JL_Log.isLog() || com.jieli.jl_bt_rcsp.util.JL_Log.isLog() || com.jieli.jl_bt_ota.util.JL_Log.isIsLog();
    }

    public static void setLog(boolean isLog){
        // Switches logging in all three SDKs, unlike the file-saving methods, which touch only the
        // SDK that LOG_FLAG selects.
        JL_Log.setLog(isLog);
        com.jieli.jl_bt_rcsp.util.JL_Log.setLog(isLog);
        com.jieli.jl_bt_ota.util.JL_Log.setLog(isLog);
    }
    public static boolean isSaveLogFile(){
        boolean isSaveLogFile;
        // Reports only the selected SDK's setting. An unknown flag gives false.
        switch (LOG_FLAG){
            case LOG_FLAG_CONNECT:
                isSaveLogFile = JL_Log.getSaveLogFile();
                break;
            case LOG_FLAG_RCSP:
                isSaveLogFile = com.jieli.jl_bt_rcsp.util.JL_Log.getSaveLogFile();
                break;
            case LOG_FLAG_OTA:
                isSaveLogFile = com.jieli.jl_bt_ota.util.JL_Log.getSaveLogFile();
                break;
            default:
                isSaveLogFile = false;
                break;
        }
        return isSaveLogFile;
    }

    public static void enableSaveLogFile(Context context, boolean isOpen){
        switch (LOG_FLAG){
            case LOG_FLAG_CONNECT:
                JL_Log.setIsSaveLogFile(context, isOpen);
                break;
            case LOG_FLAG_RCSP:
                com.jieli.jl_bt_rcsp.util.JL_Log.openSaveLogFile(context, isOpen);
                break;
            case LOG_FLAG_OTA:
                // The OTA SDK's save call takes no context, so an app context is registered first.
                // That happens only when none is set yet, so an existing context is never
                // replaced.
                if(null != context && CommonUtil.getMainContext() == null) CommonUtil.setMainContext(context); //设置APP上下文信息
                com.jieli.jl_bt_ota.util.JL_Log.setIsSaveLogFile(isOpen);
                break;
            // With an unknown flag, no SDK's file saving is changed.
            default:
                break;
        }

    }


    public static void d(String tag, String message) {
        printLog(LOG_LEVEL_D, tag, message);
    }

    public static void i(String tag, String message) {
        printLog(LOG_LEVEL_I, tag, message);
    }

    public static void w(String tag, String message) {
        printLog(LOG_LEVEL_W, tag, message);
    }

    public static void e(String tag, String message) {
        printLog(LOG_LEVEL_E, tag, message);
    }

    /**
     * Two levels of dispatch: LOG_FLAG picks the logger, then level picks its method. Only the
     * four wrappers call this, so level is always one of the four defined values.
     */
    private static void printLog(int level, String tag, String message) {
        switch (LOG_FLAG){
            case LOG_FLAG_CONNECT: {
                switch (level) {
                    case LOG_LEVEL_D:
                        JL_Log.d(tag, message);
                        break;
                    case LOG_LEVEL_I:
                        JL_Log.i(tag, message);
                        break;
                    case LOG_LEVEL_W:
                        JL_Log.w(tag, message);
                        break;
                    case LOG_LEVEL_E:
                        JL_Log.e(tag, message);
                        break;
                    default:
                        break;
                }
            }
            // This break stands outside the case's braces but still ends the case, so the RCSP
            // branch is not run as well.
            break;
            case LOG_FLAG_RCSP: {
                switch (level) {
                    case LOG_LEVEL_D:
                        com.jieli.jl_bt_rcsp.util.JL_Log.d(tag, message);
                        break;
                    case LOG_LEVEL_I:
                        com.jieli.jl_bt_rcsp.util.JL_Log.i(tag, message);
                        break;
                    case LOG_LEVEL_W:
                        com.jieli.jl_bt_rcsp.util.JL_Log.w(tag, message);
                        break;
                    case LOG_LEVEL_E:
                        com.jieli.jl_bt_rcsp.util.JL_Log.e(tag, message);
                        break;
                    default:
                        break;
                }
            }
            break;
            case LOG_FLAG_OTA:{
                switch (level) {
                    case LOG_LEVEL_D:
                        com.jieli.jl_bt_ota.util.JL_Log.d(tag, message);
                        break;
                    case LOG_LEVEL_I:
                        com.jieli.jl_bt_ota.util.JL_Log.i(tag, message);
                        break;
                    case LOG_LEVEL_W:
                        com.jieli.jl_bt_ota.util.JL_Log.w(tag, message);
                        break;
                    case LOG_LEVEL_E:
                        com.jieli.jl_bt_ota.util.JL_Log.e(tag, message);
                        break;
                    default:
                        break;
                }
            }
            break;
            // Only this fallback gives an unknown level a default, logging it as verbose. In the
            // SDK branches such a message would be dropped.
            default: {
                // 未知的日志标识，使用系统Log输出
                switch (level) {
                    case LOG_LEVEL_D:
                        Log.d(tag, message);
                        break;
                    case LOG_LEVEL_I:
                        Log.i(tag, message);
                        break;
                    case LOG_LEVEL_W:
                        Log.w(tag, message);
                        break;
                    case LOG_LEVEL_E:
                        Log.e(tag, message);
                        break;
                    default:
                        Log.v(tag, message);
                        break;
                }
            }
            break;
        }
    }

}
