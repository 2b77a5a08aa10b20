/*
 * Holds a type 2 command's parameter, fixed at construction, and its reply, which stays null until
 * setResponse stores it once the device answers.
 */
package com.jieli.jl_bt_ota.model.base;

/**
 * 带参数、有回复的命令 (type 2).
 */
public class CommandWithParamAndResponse<P extends BaseParameter, R extends CommonResponse> extends CommandBase {
    private final P param;
    private R response;

    public CommandWithParamAndResponse(int id, String name, P param) {
        super(id, name);
        this.param = param;
        setType(2);
    }

    public P getParam() {
        return param;
    }

    public R getResponse() {
        return response;
    }

    public void setResponse(R response) {
        this.response = response;
    }
}
