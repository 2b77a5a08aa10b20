package com.jieli.jl_common_lib.tool;

import android.content.Context;

/**
 * 界面管理: set up once at start with the app context; nothing in the app reads more from it.
 */
public class ActivityManager {
    private static Context mainContext;

    public static void init(Context context) {
        // A null context is ignored. The application context is stored, not an Activity.
        if (context != null) mainContext = context.getApplicationContext();
    }
}
