/*
 * Adds one parameter object to a command; it is set once in the constructor and has no setter.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 带参数的命令(type 1): the device gives no reply.
 */
public class CommandWithParam<P extends BaseParameter> extends CommandBase {
    private P param;

    public CommandWithParam(int id, String name, P param) {
        super(id, name);
        setType(1);
        this.param = param;
    }

    public P getParam() {
        return param;
    }
}
