/*
 * Receives the outcome of one sent command: either an error or the reply command.
 */
package com.jieli.jl_bt_rcsp.interfaces.callback;

import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;

/**
 * 发送指令回调
 */
public interface CommandCallback {

    void onErrCode(BaseError error);//发送指令失败

    void onCommandResponse(CommandBase responseCmd);//收取指令回复

}
