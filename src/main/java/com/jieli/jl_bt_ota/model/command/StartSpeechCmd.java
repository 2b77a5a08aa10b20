/*
 * Defines the start-speech command, which sends a StartSpeechParam under
 * Command.CMD_RECEIVE_SPEECH_START and expects a StartSpeechResponse rather than a common one.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_ota.model.parameter.StartSpeechParam;
import com.jieli.jl_bt_ota.model.response.StartSpeechResponse;
import com.jieli.jl_bt_rcsp.constant.Command;

/**
 * 通知APP启动传
 */
public class StartSpeechCmd extends CommandWithParamAndResponse<StartSpeechParam, StartSpeechResponse> {

    /**
     * The payload is the three bytes of StartSpeechParam: type, freq and way.
     */
    public StartSpeechCmd(StartSpeechParam param) {
        super(Command.CMD_RECEIVE_SPEECH_START, StartSpeechCmd.class.getSimpleName(), param);
    }

}
