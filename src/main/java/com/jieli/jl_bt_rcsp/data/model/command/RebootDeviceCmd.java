/*
 * Sends a RebootDeviceParam op byte under the CMD_REBOOT_DEVICE opCode and expects a
 * RebootDeviceResponse reply; the command name is taken from the class simple name.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.RebootDeviceParam;
import com.jieli.jl_bt_rcsp.data.model.response.RebootDeviceResponse;

/**
 * 重启设备
 */
public class RebootDeviceCmd extends CommandWithParamAndResponse<RebootDeviceParam, RebootDeviceResponse> {

    public RebootDeviceCmd(RebootDeviceParam param) {
        super(Command.CMD_REBOOT_DEVICE, RebootDeviceCmd.class.getSimpleName(), param);
    }
}
