/*
 * Defines the auto-update system-info command under Command.CMD_SYS_INFO_AUTO_UPDATE, built on
 * CommandWithParam, so it declares no response type.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.UpdateSysInfoParam;

/**
 * 更新设备信息
 */
public class UpdateSysInfoCmd extends CommandWithParam<UpdateSysInfoParam> {

    /**
     * The UpdateSysInfoParam argument supplies the payload bytes.
     */
    public UpdateSysInfoCmd(UpdateSysInfoParam param) {
        super(Command.CMD_SYS_INFO_AUTO_UPDATE, UpdateSysInfoCmd.class.getSimpleName(), param);
    }

}
