/*
 * Sends a one-byte way under opCode 11, which is written as a literal rather than a Command
 * constant, and takes a plain CommonResponse reply; the name is the class simple name.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.NotifyCommunicationWayParam;

/**
 * 通知当前手机是APP通讯还是在后台工作
 */
public class NotifyCommunicationWayCmd extends CommandWithParamAndResponse<NotifyCommunicationWayParam, CommonResponse> {

    public NotifyCommunicationWayCmd(NotifyCommunicationWayParam param) {
        super(11, NotifyCommunicationWayCmd.class.getSimpleName(), param);
    }
}
