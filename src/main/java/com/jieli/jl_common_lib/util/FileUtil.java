package com.jieli.jl_common_lib.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * @return true when the path names an existing file or directory
     */
    public static boolean checkFileExist(String path) {
        // A null path gives false instead of the exception new File(null) throws.
        return path != null && new File(path).exists();
    }
}
