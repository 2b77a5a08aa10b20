package com.jieli.jl_common_lib.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具: shows toasts with the app context set once at start.
 */
public class ToastUtil {
    private static Context mainContext;

    public static void init(Context context) {
        // A null context is ignored, and the application context is stored.
        if (context != null) mainContext = context.getApplicationContext();
    }

    public static void showToastShort(int resId) {
        // Before init, toasts are skipped silently. Toast.makeText needs a thread with a Looper,
        // normally the main thread.
        if (mainContext == null) return;
        Toast.makeText(mainContext, resId, Toast.LENGTH_SHORT).show();
    }
}
