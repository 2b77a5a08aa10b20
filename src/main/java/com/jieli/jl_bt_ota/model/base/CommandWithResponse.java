/*
 * Marks a command as type 3 with no parameter; its reply slot starts null and is filled in by
 * setResponse.
 */
package com.jieli.jl_bt_ota.model.base;

/**
 * 无参数、有回复的命令 (type 3).
 */
public class CommandWithResponse<R extends CommonResponse> extends CommandBase {
    private R response;

    public CommandWithResponse(int id, String name) {
        super(id, name);
        setType(3);
    }

    public R getResponse() {
        return response;
    }

    public void setResponse(R response) {
        this.response = response;
    }
}
