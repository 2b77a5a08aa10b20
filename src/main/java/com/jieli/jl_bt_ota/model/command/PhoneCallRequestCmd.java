/*
 * Defines the phone-call request command, which sends a PhoneCallRequestParam under
 * Command.CMD_PHONE_CALL_REQUEST and is answered by a CommonResponse.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_ota.model.base.CommonResponse;
import com.jieli.jl_bt_ota.model.parameter.PhoneCallRequestParam;
import com.jieli.jl_bt_rcsp.constant.Command;

/**
 * 手机通话请求
 */
public class PhoneCallRequestCmd extends CommandWithParamAndResponse<PhoneCallRequestParam, CommonResponse> {

    /**
     * The param is passed to the base class as given, and the command name is the simple class
     * name.
     */
    public PhoneCallRequestCmd(PhoneCallRequestParam param) {
        super(Command.CMD_PHONE_CALL_REQUEST, PhoneCallRequestCmd.class.getSimpleName(), param);
    }
}
