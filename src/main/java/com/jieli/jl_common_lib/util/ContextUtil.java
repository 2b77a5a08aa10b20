package com.jieli.jl_common_lib.util;

import android.content.Context;

/**
 * 上下文工具: holds the app context set once at start, and converts dp to pixels.
 */
public class ContextUtil {
    private static Context mainContext;

    public static void init(Context context) {
        // A null context is ignored, and an Activity context is never held.
        if (context != null) mainContext = context.getApplicationContext();
    }

    public static Context getMainContext() {
        return mainContext;
    }

    /**
     * dp转px, rounded to the nearest pixel
     */
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncation rounds; e.g. 10 dp at density 2.625 gives 26.75, so 26.
        // context must not be null.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
