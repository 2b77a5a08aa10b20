package com.jieli.jl_bt_ota.model.base;

/**
 * 通用回复: keeps the raw payload of a reply.
 */
public class CommonResponse {
    private byte[] rawData;

    public byte[] getRawData() {
        return rawData;
    }

    /**
     * Keeps the given array itself, not a copy.
     */
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }
}
