/*
 * Sends a SettingsMtuParam under CMD_SETTINGS_COMMUNICATION_MTU and expects a SettingsMtuResponse
 * reply, which stays null until setResponse stores it; the name is the class simple name.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.SettingsMtuParam;
import com.jieli.jl_bt_rcsp.data.model.response.SettingsMtuResponse;

/**
 * 设置通信 MTU
 */
public class SettingsMtuCmd extends CommandWithParamAndResponse<SettingsMtuParam, SettingsMtuResponse> {

    public SettingsMtuCmd(SettingsMtuParam param) {
        super(Command.CMD_SETTINGS_COMMUNICATION_MTU, SettingsMtuCmd.class.getSimpleName(), param);
    }
}
