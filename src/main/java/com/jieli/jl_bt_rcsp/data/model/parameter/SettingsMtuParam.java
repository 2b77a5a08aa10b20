package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.util.CHexConverter;

/**
 * 设置通信 MTU参数: the MTU as 2 big-endian bytes, like the reply.
 */
public class SettingsMtuParam extends BaseParameter {
    private int mtu;

    public SettingsMtuParam(int mtu) {
        this.mtu = mtu;
    }

    public int getMtu() {
        return mtu;
    }

    @Override
    public byte[] getParamData() {
        // The MTU must fit in the two bytes, so it can be at most 65535.
        return CHexConverter.int2byte2(mtu);
    }
}
