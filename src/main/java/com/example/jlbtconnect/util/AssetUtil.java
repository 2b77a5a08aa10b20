/*
 * Reads files packed into the app's assets through the context's AssetManager. One method joins a
 * text asset's lines into a single string, and the other decodes an image asset into a Bitmap.
 * Both print and swallow IOException and close the stream they opened, so a caller gets an empty
 * string or null in place of an exception.
 */
package com.example.jlbtconnect.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 资源读取工具类
 *
 */
public class AssetUtil {

    /**
     * 通过资源管理器获取指定文件
     *
     * @param context 上下文
     * @param filename 获取文件名称
     * @return 从assets获取到的文件数据
     */
    public static String getFileFromAssets(@NonNull Context context, @NonNull String filename) {
        /**
         * StringBuilder是非线程安全的，执行效率比StringBuffer高，
         * 而StringBuffer是线程安全的。因为StringBuffer里的方法都添加了同步锁。
         */
        StringBuilder sb = new StringBuilder();
        AssetManager assetManager = context.getResources().getAssets();
        // The reader, and with it the asset stream, is closed on every path.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(filename)))) {
            String line;
            // readLine strips line endings and nothing adds them back, so an asset holding "a",
            // newline, "b" comes back as "ab".
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the read fails, the text gathered up to that point is returned, so a failed open
        // yields the empty string.
        return sb.toString();
    }

    /**
     * 获取Assets里面的图片
     * 这个方法生成图片主要是用了BitmapFactory.decodeStream(),而此时参数是输入流，所以就要用到getAssets().open()，
     * open的参数就是图片名字：例如"one.png",要加后缀。
     */
    public static Bitmap getImageFromAssets(@NonNull Context context, @NonNull String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            // decodeStream returns null for data it cannot decode, so a null result means either a
            // missing asset or an unreadable image.
            image = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // is stays null when open threw, so only a stream that was actually opened gets
            // closed.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

}
