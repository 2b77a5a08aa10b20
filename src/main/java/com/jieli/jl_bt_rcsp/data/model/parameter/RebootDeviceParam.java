/*
 * Writes op as one byte on each call to getParamData, so the body is always exactly one byte, e.g.
 * op 1 gives 01.
 */
package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * 重启设备参数: [op], 0 reboot, 1 shut down
 */
public class RebootDeviceParam extends BaseParameter {
    private int op;

    public RebootDeviceParam(int op) {
        this.op = op;
    }

    public int getOp() {
        return op;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) op};
    }
}
