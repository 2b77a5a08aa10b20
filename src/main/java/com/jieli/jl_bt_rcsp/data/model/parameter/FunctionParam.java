package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Builds a payload from the function byte and the cmd byte, followed by any extend bytes.
 */
public class FunctionParam extends BaseParameter {
    private byte function;

    private byte cmd;

    /**
     * This field is optional: null and an empty array both mean no extra bytes.
     */
    private byte[] extend;

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte getCmd() {
        return cmd;
    }

    /**
     * Only the array reference is stored, so later edits to the array change the next getParamData
     * result.
     */
    public void setExtend(byte[] extend) {
        this.extend = extend;
    }

    public byte[] getExtend() {
        return extend;
    }

    public void setFunction(byte function) {
        this.function = function;
    }

    public byte getFunction() {
        return function;
    }

    public FunctionParam(byte function, byte cmd) {
        this.function = function;
        this.cmd = cmd;
    }

    @Override
    public byte[] getParamData() {
        byte[] data;
        // With function 0x01, cmd 0x02 and extend {0x0A, 0x0B}, the result is {0x01, 0x02, 0x0A,
        // 0x0B}; with no extend it is just {0x01, 0x02}.
        if (extend == null || extend.length == 0) {
            data = new byte[] {function, cmd};
        } else {
            data = new byte[2 + extend.length];
            data[0] = function;
            data[1] = cmd;
            System.arraycopy(extend, 0, data, 2, extend.length);
        }
        return data;
    }
}
