/*
 * Sends a DataParam under the CMD_DATA opCode and takes a plain CommonResponse as its reply, so
 * only the reply's raw bytes and xmOpCode are kept.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.DataParam;

/**
 * 数据命令: data passed through, tagged with the xmOpCode
 */
public class DataCmd extends CommandWithParamAndResponse<DataParam, CommonResponse> {

    public DataCmd(DataParam param) {
        super(Command.CMD_DATA, DataCmd.class.getSimpleName(), param);
    }
}
