/*
 * Turns a path into an absolute one under external storage, or the app's own external files
 * directory on API 29 and above, creating missing parent directories; empty or already existing
 * paths come back unchanged.
 */
package com.jieli.jl_bt_connect.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class FileOpHelper {
    public static String createFilePath(Context context, String path) {
        if (CommonUtil.isTextEmpty(path)) {
            return path;
        }
        File tmp = new File(path);
        if (tmp.exists()) {
            return path;
        }
        String storage = Environment.getExternalStorageDirectory().getPath();
        if (Build.VERSION.SDK_INT >= 29) {
            if (context == null) {
                return "";
            }
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                return "";
            }
            storage = dir.getPath();
        }
        // Strips the base prefix so a path already under it is not nested twice; for example
        // "<base>/a/b.txt" becomes "/a/b.txt".
        if (path.startsWith(storage)) {
            path = path.substring(storage.length());
        }
        if (path.contains("/")) {
            String[] sub = path.split("/");
            String pathTmp = storage;
            StringBuilder builder = new StringBuilder(pathTmp);
            for (int i = 0; i < sub.length; i++) {
                String s = sub[i];
                if (CommonUtil.isTextEmpty(s)) {
                    continue;
                }
                // The last segment is the file name, so it is appended but not created as a
                // directory.
                if (i == sub.length - 1) {
                    builder.append("/").append(s);
                } else {
                    builder.append("/").append(s);
                    File tmp2 = new File(builder.toString());
                    if (tmp2.exists()) {
                        continue;
                    }
                    // If a directory cannot be made the loop stops, so the returned path ends at
                    // that directory.
                    if (!tmp2.mkdir()) {
                        break;
                    }
                }
            }
            pathTmp = builder.toString();
            return pathTmp;
        }
        // A path with no slash is placed directly under the base.
        return storage + File.separator + path;
    }
}
