/*
 * Holds a song's total time and title as a read-only pair; the constructor fixes both, and there
 * are no setters.
 */
package com.jieli.jl_bt_rcsp.data.model.device;

/**
 * 歌曲信息: total time and title.
 */
public class MusicInfo {
    private int totalTime;
    private String title;

    public MusicInfo(int totalTime, String title) {
        this.totalTime = totalTime;
        this.title = title;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public String getTitle() {
        return title;
    }
}
