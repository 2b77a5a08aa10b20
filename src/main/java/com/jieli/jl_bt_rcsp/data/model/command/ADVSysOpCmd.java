/*
 * Binds the system operation parameter and reply types to the CMD_ADV_SYSTEM_OPERATION opCode; the
 * class simple name becomes the command name shown by toString.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.ADVSysOpParam;
import com.jieli.jl_bt_rcsp.data.model.response.ADVSysOpResponse;

/**
 * 系统相关操作(恢复设置，清除配对设备)
 */
public class ADVSysOpCmd extends CommandWithParamAndResponse<ADVSysOpParam, ADVSysOpResponse> {

    public ADVSysOpCmd(ADVSysOpParam param) {
        super(Command.CMD_ADV_SYSTEM_OPERATION, ADVSysOpCmd.class.getSimpleName(), param);
    }
}
