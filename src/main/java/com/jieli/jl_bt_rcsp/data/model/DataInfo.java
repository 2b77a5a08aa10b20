/*
 * Holds one task for a data handler; its type picks between an outgoing packet with a timeout and
 * callback, or bytes received from the device. Each setter returns this, so a task can be built in
 * one chain, e.g. new DataInfo().setType(1).setRecvData(bytes). Fields left unset stay null or 0.
 */
package com.jieli.jl_bt_rcsp.data.model;

import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;

/**
 * DataHandler的任务: type 0 sends basePacket (waiting timeoutMs for the reply, then callback),
 * type 1 hands recvData from the device to the parser.
 */
public class DataInfo {
    private int type;
    private byte[] recvData;
    private BasePacket basePacket;
    /**
     * Holds the wait in milliseconds for a reply; it is 0 if never set.
     */
    private int timeoutMs;
    private CommandCallback callback;

    public int getType() {
        return type;
    }

    public DataInfo setType(int type) {
        this.type = type;
        return this;
    }

    public byte[] getRecvData() {
        return recvData;
    }

    public DataInfo setRecvData(byte[] recvData) {
        this.recvData = recvData;
        return this;
    }

    public BasePacket getBasePacket() {
        return basePacket;
    }

    public DataInfo setBasePacket(BasePacket basePacket) {
        this.basePacket = basePacket;
        return this;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public DataInfo setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public CommandCallback getCallback() {
        return callback;
    }

    public DataInfo setCallback(CommandCallback callback) {
        this.callback = callback;
        return this;
    }
}
