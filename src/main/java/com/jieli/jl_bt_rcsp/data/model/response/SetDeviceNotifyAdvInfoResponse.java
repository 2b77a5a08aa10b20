/*
 * Immutable reply for the broadcast-notification switch; its result code is set once by the
 * constructor and never changed.
 */
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * 设置设备广播通知开关的结果
 */
public class SetDeviceNotifyAdvInfoResponse extends CommonResponse {
    private int result;

    public SetDeviceNotifyAdvInfoResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
