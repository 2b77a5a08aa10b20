/*
 * Carries connection settings (protocol, BLE MTU and send timeout) whose setters return this, so
 * calls can be chained as createDefaultConfig does.
 */
package com.jieli.jl_bt_rcsp.data.model;

import com.jieli.jl_bt_rcsp.constant.Protocol;
import com.jieli.jl_bt_rcsp.constant.RcspConstant;

public class Config {
    private Protocol mProtocol = Protocol.PROTOCOL_BLE;
    private int mBleMtu = 20;
    private int mSendDataTimeoutMs = RcspConstant.DEFAULT_SEND_CMD_TIMEOUT;

    /**
     * The field initializer already picks BLE, but setProtocol then overwrites it with the
     * argument, even when that is null.
     */
    public Config(Protocol protocol) {
        setProtocol(protocol);
    }

    /**
     * Restates the field defaults: BLE, an MTU of 20 and the default send timeout, matching new
     * Config(Protocol.PROTOCOL_BLE).
     */
    public static Config createDefaultConfig() {
        return new Config(Protocol.PROTOCOL_BLE)
                .setBleMtu(20)
                .setSendDataTimeoutMs(RcspConstant.DEFAULT_SEND_CMD_TIMEOUT);
    }

    public Protocol getProtocol() {
        return mProtocol;
    }

    public Config setProtocol(Protocol protocol) {
        this.mProtocol = protocol;
        return this;
    }

    public int getBleMtu() {
        return mBleMtu;
    }

    /**
     * No bound is checked, so any int, including zero or a negative value, is kept.
     */
    public Config setBleMtu(int bleMtu) {
        this.mBleMtu = bleMtu;
        return this;
    }

    public int getSendDataTimeoutMs() {
        return mSendDataTimeoutMs;
    }

    public Config setSendDataTimeoutMs(int sendDataTimeoutMs) {
        this.mSendDataTimeoutMs = sendDataTimeoutMs;
        return this;
    }

    @Override
    public String toString() {
        return "Config{" +
                "mProtocol=" + mProtocol +
                ", mBleMtu=" + mBleMtu +
                ", mSendDataTimeoutMs=" + mSendDataTimeoutMs +
                '}';
    }
}
