package com.jieli.jl_bt_ota.model.base;

/**
 * 命令参数: subclasses override getParamData to build their payload bytes.
 */
public class BaseParameter {
    private byte[] paramData;

    /**
     * Null until setParamData is called, unless a subclass builds the data itself.
     */
    public byte[] getParamData() {
        return paramData;
    }

    public void setParamData(byte[] paramData) {
        this.paramData = paramData;
    }
}
