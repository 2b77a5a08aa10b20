/*
 * Immutable reply whose single result code is fixed at construction and exposed only through the
 * getter.
 */
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * 重启设备的结果
 */
public class RebootDeviceResponse extends CommonResponse {
    private int result;

    public RebootDeviceResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
