package com.jieli.jl_bt_ota.model.parameter;

import com.jieli.jl_bt_ota.model.base.BaseParameter;

/**
 * Carries one int flag and sends it as a one-byte payload.
 */
public class NotifyAppInfoParam extends BaseParameter {

    private int XiaoMiFlag;

    public NotifyAppInfoParam(int xiaoMiFlag) {
        XiaoMiFlag = xiaoMiFlag;
    }

    public int getXiaoMiFlag() {
        return XiaoMiFlag;
    }

    @Override
    public byte[] getParamData() {
        // The cast keeps only the low eight bits, so a flag of 257 is sent as 1.
        return new byte[]{(byte)XiaoMiFlag};
    }
}
