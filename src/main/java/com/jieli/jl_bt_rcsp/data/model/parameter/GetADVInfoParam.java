package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.util.CHexConverter;

/**
 * 获取广播配置信息参数: bit n of the mask asks for ADV attribute n; sent as 4 big-endian bytes.
 */
public class GetADVInfoParam extends BaseParameter {
    private int mask;

    public GetADVInfoParam(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        // For example, mask 0x00000003 asks for attributes 0 and 1 and is sent as 00 00 00 03.
        return CHexConverter.intToBigBytes(mask);
    }
}
