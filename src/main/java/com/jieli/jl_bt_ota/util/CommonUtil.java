/*
 * Keeps one static app context; setMainContext stores the application context of the one given, or
 * null when given null.
 */
package com.jieli.jl_bt_ota.util;

import android.content.Context;

/**
 * OTA库公共工具: holds the app context.
 */
public class CommonUtil {
    private static Context mainContext;

    public static Context getMainContext() {
        return mainContext;
    }

    public static void setMainContext(Context context) {
        mainContext = context == null ? null : context.getApplicationContext();
    }
}
