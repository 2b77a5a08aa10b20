/*
 * Holds the current volume and the maximum as a read-only pair; the constructor sets both once,
 * and there are only getters.
 */
package com.jieli.jl_bt_rcsp.data.model.device;

/**
 * 音量信息: the volume and the device's maximum.
 */
public class VolumeInfo {
    private int maxVol;
    private int volume;

    public VolumeInfo(int maxVol, int volume) {
        this.maxVol = maxVol;
        this.volume = volume;
    }

    public int getMaxVol() {
        return maxVol;
    }

    public int getVolume() {
        return volume;
    }
}
