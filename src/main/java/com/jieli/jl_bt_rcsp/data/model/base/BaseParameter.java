package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 命令参数: holds the payload as given; subclasses override getParamData to build their own wire
 * bytes.
 */
public class BaseParameter {
    private byte[] paramData;
    private int xmOpCode;

    /**
     * Returns the stored array, or null if it was never set; subclasses may compute it instead.
     */
    public byte[] getParamData() {
        return paramData;
    }

    public void setParamData(byte[] paramData) {
        this.paramData = paramData;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }
}
