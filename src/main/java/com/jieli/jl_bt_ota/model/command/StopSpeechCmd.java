/*
 * Defines the stop-speech command, which sends a StopSpeechParam under
 * Command.CMD_RECEIVE_SPEECH_STOP and is answered by a CommonResponse.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_ota.model.base.CommonResponse;
import com.jieli.jl_bt_ota.model.parameter.StopSpeechParam;
import com.jieli.jl_bt_rcsp.constant.Command;

/**
 * 通知APP停止传
 */
public class StopSpeechCmd extends CommandWithParamAndResponse<StopSpeechParam, CommonResponse> {

    /**
     * The payload is the single reason byte from StopSpeechParam.
     */
    public StopSpeechCmd(StopSpeechParam param) {
        super(Command.CMD_RECEIVE_SPEECH_STOP, StopSpeechCmd.class.getSimpleName(), param);
    }

}
