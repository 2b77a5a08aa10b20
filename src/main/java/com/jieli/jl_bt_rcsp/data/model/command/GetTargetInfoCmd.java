/*
 * Sends a GetTargetInfoParam under CMD_GET_TARGET_INFO and expects a TargetInfoResponse, the same
 * type DeviceStatus caches as a device's target info; the name is the class simple name.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.GetTargetInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.TargetInfoResponse;

/**
 * 获取设备信息
 */
public class GetTargetInfoCmd extends CommandWithParamAndResponse<GetTargetInfoParam, TargetInfoResponse> {

    public GetTargetInfoCmd(GetTargetInfoParam param) {
        super(Command.CMD_GET_TARGET_INFO, GetTargetInfoCmd.class.getSimpleName(), param);
    }
}
