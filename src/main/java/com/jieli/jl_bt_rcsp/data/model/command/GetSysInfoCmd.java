/*
 * Defines the get-system-info command, which sends a GetSysInfoParam under
 * Command.CMD_GET_SYS_INFO and expects a SysInfoResponse in return.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.GetSysInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.SysInfoResponse;

/**
 * 获取设备信息
 */
public class GetSysInfoCmd extends CommandWithParamAndResponse<GetSysInfoParam, SysInfoResponse> {

    /**
     * The command name passed to the base class is this class's simple name.
     */
    public GetSysInfoCmd(GetSysInfoParam param) {
        super(Command.CMD_GET_SYS_INFO, GetSysInfoCmd.class.getSimpleName(), param);
    }

}
