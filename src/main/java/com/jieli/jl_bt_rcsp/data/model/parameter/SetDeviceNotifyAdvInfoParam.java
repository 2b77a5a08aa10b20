/*
 * Carries the on/off switch for device broadcast notices and turns it into a one-byte parameter
 * payload.
 */
package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * 设置设备广播通知开关参数: [op], 0 close, 1 open
 */
public class SetDeviceNotifyAdvInfoParam extends BaseParameter {
    private int op;

    public SetDeviceNotifyAdvInfoParam(int op) {
        this.op = op;
    }

    public int getOp() {
        return op;
    }

    @Override
    public byte[] getParamData() {
        // The cast keeps only the low 8 bits, so op 257 is sent as 1.
        return new byte[]{(byte) op};
    }
}
