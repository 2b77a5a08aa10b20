/*
 * Sends way as its single parameter byte; the cast keeps only the low 8 bits, so values above 255
 * wrap, e.g. 256 goes out as 0.
 */
package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * 通知通讯方式参数: [way]
 */
public class NotifyCommunicationWayParam extends BaseParameter {
    private int way;

    public NotifyCommunicationWayParam(int way) {
        this.way = way;
    }

    public int getWay() {
        return way;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) way};
    }
}
