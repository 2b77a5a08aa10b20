package com.jieli.jl_bt_rcsp.data.model.device;

/**
 * 播放模式信息: the mode value, see {@link com.jieli.jl_bt_rcsp.constant.PlayMode}.
 */
public class PlayModeInfo {
    /**
     * Set once by the constructor; there is no setter.
     */
    private byte mode;

    public PlayModeInfo(byte mode) {
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }
}
