package com.jieli.jl_bt_ota.model.parameter;

import com.jieli.jl_bt_ota.model.base.BaseParameter;

/**
 * Holds three bytes named type, freq and way, and sends them in that order as a three-byte
 * payload.
 */
public class StartSpeechParam extends BaseParameter {

    private byte type;
    private byte freq;
    private byte way;

    /**
     * All three fields stay zero until the setters are called.
     */
    public StartSpeechParam(){
    }

    public StartSpeechParam(byte type, byte freq) {
        // When only type and freq are given, way defaults to 1.
        this(type, freq, (byte) 1);
    }
    public StartSpeechParam(byte type, byte freq, byte way) {
        this.type = type;
        this.freq = freq;
        this.way = way;
    }

    public void setWay(byte way) {
        this.way = way;
    }
    public byte getWay() {
        return way;
    }

    public void setFreq(byte freq) {
        this.freq = freq;
    }

    public byte getFreq() {
        return freq;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    @Override
    public byte[] getParamData() {
        // The order is fixed as type, freq, way, so the values (2, 16, 1) give {2, 16, 1}.
        return new byte[]{type,freq,way};
    }
}
