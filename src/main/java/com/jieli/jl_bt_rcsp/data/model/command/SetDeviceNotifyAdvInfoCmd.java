/*
 * Sends a SetDeviceNotifyAdvInfoParam under the CMD_ADV_NOTIFY_SETTINGS opCode and expects a
 * SetDeviceNotifyAdvInfoResponse reply. The response object stays null until setResponse stores
 * it, and the name comes from the class simple name.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.SetDeviceNotifyAdvInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.SetDeviceNotifyAdvInfoResponse;

/**
 * 通告设置设备广播通知开关
 */
public class SetDeviceNotifyAdvInfoCmd extends CommandWithParamAndResponse<SetDeviceNotifyAdvInfoParam, SetDeviceNotifyAdvInfoResponse> {

    public SetDeviceNotifyAdvInfoCmd(SetDeviceNotifyAdvInfoParam param) {
        super(Command.CMD_ADV_NOTIFY_SETTINGS, SetDeviceNotifyAdvInfoCmd.class.getSimpleName(), param);
    }
}
