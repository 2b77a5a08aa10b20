/*
 * Holds a read-only snapshot of playback: the constructor fixes all four values and there are only
 * getters, so a change in state needs a new object. volume is a signed byte, so values above 127
 * read back negative unless masked with 0xFF.
 */
package com.jieli.jl_bt_rcsp.data.model.device;

/**
 * 音乐播放状态: playing or not, total and current time in ms, volume.
 */
public class MusicStatusInfo {
    private boolean play;
    private int totalTime;
    private int curTime;
    private byte volume;

    public MusicStatusInfo(boolean play, int totalTime, int curTime, byte volume) {
        this.play = play;
        this.totalTime = totalTime;
        this.curTime = curTime;
        this.volume = volume;
    }

    public boolean isPlay() {
        return play;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getCurTime() {
        return curTime;
    }

    public byte getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return "MusicStatusInfo{play=" + play + ", totalTime=" + totalTime + ", curTime=" + curTime + ", volume=" + volume + '}';
    }
}
