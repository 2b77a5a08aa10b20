package com.jieli.jl_bt_rcsp.data.model.device;

import java.util.Arrays;

/**
 * EQ信息: mode (a preset number, or 0xFF, read back as -1, for custom) and the ten band values.
 */
public class EqInfo {
    /**
     * Compare with (byte) 0xFF or -1, not the int 0xFF, which never equals a byte.
     */
    private byte mode;
    private byte[] value;

    /**
     * Leaves mode 0 and value null.
     */
    public EqInfo() {
    }

    public EqInfo(byte mode, byte[] value) {
        this.mode = mode;
        this.value = value;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "EqInfo{mode=" + mode + ", value=" + Arrays.toString(value) + '}';
    }
}
