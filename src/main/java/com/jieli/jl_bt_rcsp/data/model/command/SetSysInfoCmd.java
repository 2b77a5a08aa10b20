/*
 * Defines the set-system-info command, which sends a SetSysInfoParam under
 * Command.CMD_SET_SYS_INFO and is answered by a CommonResponse.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.SetSysInfoParam;

/**
 * 设置设备信息
 */
public class SetSysInfoCmd extends CommandWithParamAndResponse<SetSysInfoParam, CommonResponse> {

    /**
     * The payload is the function byte followed by each attribute's data.
     */
    public SetSysInfoCmd(SetSysInfoParam param) {
        super(Command.CMD_SET_SYS_INFO, SetSysInfoCmd.class.getSimpleName(), param);
    }

}
