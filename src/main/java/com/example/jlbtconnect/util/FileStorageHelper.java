/*
 * Copies an asset file, or a whole asset directory tree, into a directory on the filesystem.
 * copyFilesFromAssets recurses into each subdirectory and passes every plain file to
 * readInputStream, which writes it. Both steps skip a target that already exists, so repeated
 * calls leave earlier copies untouched. Errors are printed and swallowed.
 */
package com.example.jlbtconnect.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File 存储工具
 *
 */
public class FileStorageHelper {

    private static final String SEPARATOR = File.separator;

    public static void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        if (TextUtils.isEmpty(newPath)) {
            return;
        }
        // Trailing separators are trimmed so that paths can be joined below with one separator.
        // For example, "out/" becomes "out".
        if (newPath.endsWith(SEPARATOR)) {
            newPath = newPath.substring(0, newPath.length() - 1);
        }
        // An empty or separator-only oldPath means the assets root, which AssetManager.list
        // expects as "".
        if (TextUtils.isEmpty(oldPath) || oldPath.equals(SEPARATOR)) {
            oldPath = "";
        } else if (oldPath.endsWith(SEPARATOR)) {
            oldPath = oldPath.substring(0, oldPath.length() - 1);
        }
        String fileName = oldPath;
        // The substring starts at the separator itself, so "img/a.png" gives "/a.png".
        // java.io.File collapses the doubled slash in the path built next.
        if (oldPath.contains(SEPARATOR)) {
            fileName = oldPath.substring(oldPath.lastIndexOf(SEPARATOR), oldPath.length());
        }
        File file = new File(newPath + "/" + fileName);
        // For the root case fileName is "", so this checks newPath itself, and copying the whole
        // root is skipped once that directory exists.
        if (file.exists()) {
            return;
        }

        AssetManager assetManager = context.getAssets();
        try {
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
            // list returns a directory's children and an empty array for a plain file. That is how
            // a directory is told apart from a file here.
            String[] fileNames = assetManager.list(oldPath);
            if (fileNames.length > 0) {
                for (String childName : fileNames) {
                    String childFilePath = TextUtils.isEmpty(oldPath) ? childName : oldPath + SEPARATOR + childName;
                    String[] childNames = assetManager.list(childFilePath);
                    if (!TextUtils.isEmpty(childFilePath) && childNames.length > 0) {
                        // The recursive call repeats the existence check, so a subtree whose
                        // target directory already exists is skipped whole.
                        copyFilesFromAssets(context, childFilePath, newPath + SEPARATOR + childName);
                    } else {
                        InputStream is = assetManager.open(childFilePath);
                        // The opened stream passes to readInputStream, which closes it.
                        readInputStream(newPath + SEPARATOR + childName, is);
                    }
                }
            } else {
                // oldPath named a single file, which is written inside newPath under its last name
                // segment.
                InputStream is = assetManager.open(oldPath);
                readInputStream(newPath + SEPARATOR + fileName, is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the stream only when the file does not exist yet. The stream is closed in either
     * case, and a file left half written by an error is deleted.
     */
    public static void readInputStream(String fileName, InputStream is) {
        File file = new File(fileName);
        // try-with-resources takes ownership of the stream it is given, so the stream is closed
        // even when the file exists and nothing is read.
        try (InputStream in = is) {
            if (!file.exists()) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // available() is only an estimate, so the buffer is at least 1024 bytes. The
                    // loop reads until -1 whatever the buffer size is.
                    byte[] buf = new byte[Math.max(in.available(), 1024)];
                    int res;
                    while ((res = in.read(buf)) != -1) {
                        fos.write(buf, 0, res);
                    }
                    fos.flush();
                } catch (IOException e) {
                    // A partial file is deleted before the error is rethrown. Both this method and
                    // copyFilesFromAssets skip files that exist, so a leftover would otherwise
                    // count as a finished copy.
                    file.delete();
                    throw e;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
