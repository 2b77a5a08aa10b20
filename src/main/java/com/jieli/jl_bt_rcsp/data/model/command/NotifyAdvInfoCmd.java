/*
 * Wraps a NotifyAdvInfoParam under the CMD_ADV_DEVICE_NOTIFY opCode; as a parameter-only command
 * it holds no reply object.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.NotifyAdvInfoParam;

/**
 * 设备通告返回自身的配置信息
 */
public class NotifyAdvInfoCmd extends CommandWithParam<NotifyAdvInfoParam> {

    public NotifyAdvInfoCmd(NotifyAdvInfoParam param) {
        super(Command.CMD_ADV_DEVICE_NOTIFY, NotifyAdvInfoCmd.class.getSimpleName(), param);
    }
}
