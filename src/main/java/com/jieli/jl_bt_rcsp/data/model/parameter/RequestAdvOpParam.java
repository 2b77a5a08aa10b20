/*
 * Carries one operation code for a device request and turns it into a one-byte parameter payload.
 */
package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * 设备请求操作参数: [op], 0 update configure, 1 reboot, 2 sync time
 */
public class RequestAdvOpParam extends BaseParameter {
    private int op;

    public RequestAdvOpParam(int op) {
        this.op = op;
    }

    public int getOp() {
        return op;
    }

    @Override
    public byte[] getParamData() {
        // Only the low 8 bits survive the cast: op 258 goes out as 2, and -1 as 0xFF.
        return new byte[]{(byte) op};
    }
}
