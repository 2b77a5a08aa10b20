/*
 * Carries a RequestAdvOpParam under CMD_ADV_DEV_REQUEST_OPERATION; the reply type is plain
 * CommonResponse, so an answer to it keeps only raw bytes and xmOpCode.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.RequestAdvOpParam;

/**
 * 设备请求相关操作(请求同步时间，请求重连设备)
 */
public class RequestAdvOpCmd extends CommandWithParamAndResponse<RequestAdvOpParam, CommonResponse> {

    public RequestAdvOpCmd(RequestAdvOpParam param) {
        super(Command.CMD_ADV_DEV_REQUEST_OPERATION, RequestAdvOpCmd.class.getSimpleName(), param);
    }
}
