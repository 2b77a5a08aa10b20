/*
 * Defines the notify-app-info command, which sends a NotifyAppInfoParam under
 * Command.CMD_NOTIFY_DEVICE_APP_INFO and expects a CommonResponse in return.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_ota.model.base.CommonResponse;
import com.jieli.jl_bt_ota.model.parameter.NotifyAppInfoParam;
import com.jieli.jl_bt_rcsp.constant.Command;

/**
 * 通知APP一些信息
 */
public class NotifyAppInfoCmd extends CommandWithParamAndResponse<NotifyAppInfoParam, CommonResponse> {

    /**
     * The payload bytes come from NotifyAppInfoParam.getParamData, a single byte.
     */
    public NotifyAppInfoCmd(NotifyAppInfoParam param) {
        super(Command.CMD_NOTIFY_DEVICE_APP_INFO, NotifyAppInfoCmd.class.getSimpleName(), param);
    }

}
