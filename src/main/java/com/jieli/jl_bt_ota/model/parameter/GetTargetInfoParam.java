package com.jieli.jl_bt_ota.model.parameter;

import com.jieli.jl_bt_ota.model.base.BaseParameter;
import com.jieli.jl_bt_ota.util.CHexConver;

/**
 * 获取设备信息参数: bit n of the mask asks for attribute n; -1 asks for all.
 */
public class GetTargetInfoParam extends BaseParameter {
    private final int mask;

    /**
     * Any int is accepted; 0 asks for no attribute, and the mask cannot change afterwards.
     */
    public GetTargetInfoParam(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        // The mask as 4 big-endian bytes, e.g. -1 gives FF FF FF FF.
        return CHexConver.intToBigBytes(mask);
    }
}
