package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 通用回复: the raw reply payload; every *Response extends it.
 */
public class CommonResponse {
    private byte[] rawData;
    /**
     * xmOpCode defaults to 0 and changes only through its setter; rawData is kept by reference.
     */
    private int xmOpCode;

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }
}
