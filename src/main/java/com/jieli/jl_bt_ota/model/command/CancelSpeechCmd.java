/*
 * Defines the cancel-speech command under Command.CMD_RECEIVE_SPEECH_CANCEL, which takes no
 * parameter and is answered by a CommonResponse.
 */
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandWithResponse;
import com.jieli.jl_bt_ota.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.constant.Command;

/**
 * 通知APP取消传
 */
public class CancelSpeechCmd extends CommandWithResponse<CommonResponse> {
    /**
     * The command name given to the base class is this class's simple name.
     */
    public CancelSpeechCmd() {
        super(Command.CMD_RECEIVE_SPEECH_CANCEL, CancelSpeechCmd.class.getSimpleName());
    }
}
