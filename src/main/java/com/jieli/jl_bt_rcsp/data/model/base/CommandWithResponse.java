/*
 * Adds only a reply object to a command; it stays null until setResponse stores the reply parsed
 * for it.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 带回复的命令(type 3): no parameter, a reply is expected.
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
