package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.SetADVInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.SetADVResponse;

/**
 * 设置广播配置信息
 */
public class SetADVInfoCmd extends CommandWithParamAndResponse<SetADVInfoParam, SetADVResponse> {

    public SetADVInfoCmd(SetADVInfoParam param) {
        super(0xC0, SetADVInfoCmd.class.getSimpleName(), param);
    }
}
