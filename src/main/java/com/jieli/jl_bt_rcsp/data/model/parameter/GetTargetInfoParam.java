/*
 * Builds the get-target-info body from the mask plus an optional platform byte.
 */
package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.util.CHexConverter;

/**
 * 获取设备信息参数: the attribute mask as 4 big-endian bytes, then the platform byte when one was
 * set.
 */
public class GetTargetInfoParam extends BaseParameter {
    private int mask;
    /**
     * -1 marks that no platform is set; setPlatform masks with 0xFF, so any value it stores is
     * 0..255 and never looks unset.
     */
    private int platform = -1;

    public GetTargetInfoParam(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public void setPlatform(byte platform) {
        this.platform = platform & 0xFF;
    }

    @Override
    public byte[] getParamData() {
        // For example, mask -1 with platform 1 gives FF FF FF FF 01, and with no platform the body
        // is just the four mask bytes.
        byte[] data = new byte[platform < 0 ? 4 : 5];
        System.arraycopy(CHexConverter.intToBigBytes(mask), 0, data, 0, 4);
        if (platform >= 0) data[4] = (byte) platform;
        return data;
    }
}
