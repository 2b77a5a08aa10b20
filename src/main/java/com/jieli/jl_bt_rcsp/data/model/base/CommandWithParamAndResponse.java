package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 带参数和回复的命令(type 2): sent with the reply flag and kept until its reply arrives.
 */
public class CommandWithParamAndResponse<P extends BaseParameter, R extends CommonResponse> extends CommandBase {
    private P param;
    private R response;

    public CommandWithParamAndResponse(int id, String name, P param) {
        super(id, name);
        // Type 2; response stays null until setResponse stores the reply, so read it only after
        // that.
        setType(2);
        this.param = param;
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
