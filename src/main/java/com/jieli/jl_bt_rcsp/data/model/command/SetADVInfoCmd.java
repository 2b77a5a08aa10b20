/*
 * Sends a SetADVInfoParam under CMD_ADV_SETTINGS and expects a SetADVResponse reply; like the
 * other commands, its name is the class simple name.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.SetADVInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.SetADVResponse;

/**
 * 设置广播配置信息
 */
public class SetADVInfoCmd extends CommandWithParamAndResponse<SetADVInfoParam, SetADVResponse> {

    public SetADVInfoCmd(SetADVInfoParam param) {
        super(Command.CMD_ADV_SETTINGS, SetADVInfoCmd.class.getSimpleName(), param);
    }
}
