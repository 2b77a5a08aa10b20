package com.jieli.jl_bt_ota.model.parameter;

import com.jieli.jl_bt_ota.model.base.BaseParameter;

/**
 * Holds one reason byte, which stays zero until setReason is called, and sends it as a one-byte
 * payload.
 */
public class StopSpeechParam extends BaseParameter {
    private byte reason;

    public void setReason(byte reason) {
        this.reason = reason;
    }

    public byte getReason() {
        return reason;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{reason};
    }
}
