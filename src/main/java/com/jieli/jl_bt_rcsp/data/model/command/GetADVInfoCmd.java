/*
 * Pairs a GetADVInfoParam mask with the CMD_ADV_GET_INFO opCode and expects an ADVInfoResponse
 * reply; the command name is the class simple name.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.GetADVInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;

/**
 * 获取广播配置信息
 */
public class GetADVInfoCmd extends CommandWithParamAndResponse<GetADVInfoParam, ADVInfoResponse> {

    public GetADVInfoCmd(GetADVInfoParam param) {
        super(Command.CMD_ADV_GET_INFO, GetADVInfoCmd.class.getSimpleName(), param);
    }
}
