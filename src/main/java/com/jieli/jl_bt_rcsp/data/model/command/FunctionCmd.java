/*
 * Defines the trigger-function command, which sends a FunctionParam under Command.CMD_FUNCTION and
 * is answered by a CommonResponse.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.FunctionParam;

/**
 * 触发设备功能
 */
public class FunctionCmd extends CommandWithParamAndResponse<FunctionParam, CommonResponse> {

    /**
     * The param is kept as given, and its bytes come from FunctionParam.getParamData.
     */
    public FunctionCmd(FunctionParam param) {
        super(Command.CMD_FUNCTION, FunctionCmd.class.getSimpleName(), param);
    }
}
