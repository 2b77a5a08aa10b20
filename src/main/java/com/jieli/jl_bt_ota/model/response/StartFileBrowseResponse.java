/*
 * Holds a total file count as a CommonResponse; the count stays 0 until setTotalFile is called.
 */
package com.jieli.jl_bt_ota.model.response;

import com.jieli.jl_bt_ota.model.base.CommonResponse;

public class StartFileBrowseResponse extends CommonResponse {
    private int totalFile;//总文件数

    public void setTotalFile(int totalFile) {
        this.totalFile = totalFile;
    }

    public int getTotalFile() {
        return totalFile;
    }

    @Override
    public String toString() {
        return "StartFileBrowseResponse{" +
                "totalFile" + totalFile +
                '}';
    }
}
