/*
 * Holds one frame's header fields and body as plain values with chained setters, e.g. new
 * BasePacket().setType(1).setOpCode(op).setParamData(body). Nothing here ties paramLen to
 * paramData.length, so the code that builds or parses a frame has to keep the two in step.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 基础数据包: one decoded frame. type 1 is a command, 0 a response (only a response has a
 * status); xmOpCode is used only by opCode 1; paramLen is the body length on the wire.
 */
public class BasePacket {
    private int type;
    /**
     * Holds the reply request as an int flag rather than a boolean.
     */
    private int hasResponse;
    private int opCode;
    private int opCodeSn;
    private int status;
    private int xmOpCode;
    private int paramLen;
    /**
     * The setter stores the array reference without copying it, so later changes to the caller's
     * array show through here.
     */
    private byte[] paramData;

    public int getType() {
        return type;
    }

    public BasePacket setType(int type) {
        this.type = type;
        return this;
    }

    public int getHasResponse() {
        return hasResponse;
    }

    public BasePacket setHasResponse(int hasResponse) {
        this.hasResponse = hasResponse;
        return this;
    }

    public int getOpCode() {
        return opCode;
    }

    public BasePacket setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public BasePacket setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public BasePacket setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public BasePacket setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    public int getParamLen() {
        return paramLen;
    }

    public BasePacket setParamLen(int paramLen) {
        this.paramLen = paramLen;
        return this;
    }

    public byte[] getParamData() {
        return paramData;
    }

    public BasePacket setParamData(byte[] paramData) {
        this.paramData = paramData;
        return this;
    }
}
