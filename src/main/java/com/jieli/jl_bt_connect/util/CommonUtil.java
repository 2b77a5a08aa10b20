/*
 * Two small static checks, one for required references and one for text.
 */
package com.jieli.jl_bt_connect.util;

/**
 * 连接库公共工具
 */
public class CommonUtil {

    /**
     * Returns the same object, so an argument can be checked inline.
     */
    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException("object is null.");
        }
        return object;
    }

    public static boolean isTextEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
