package com.jieli.jl_bt_rcsp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * RCSP库上下文: the app context (set by BluetoothBase) and a handler on the main thread.
 */
public class ContextUtil {
    private static Context mainContext;
    private static Handler mainHandler;

    public static void init(Context context) {
        // A null context is ignored and the previous one is kept. The application context is
        // stored so that no Activity is held.
        if (context != null) mainContext = context.getApplicationContext();
    }

    public static Context getMainContext() {
        return mainContext;
    }

    /**
     * Created on first use. The lock ensures only one handler is ever made.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
