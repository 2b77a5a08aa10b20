/*
 * Maps play-mode numbers 0 to 6 onto enum constants and back.
 */
package com.jieli.jl_bt_rcsp.constant;

public enum PlayMode {
    NONE(0),
    ONE_LOOP(1),
    ALL_LOOP(2),
    ALL_RANDOM(3),
    SEQUENCE(4),
    FOLDER_LOOP(5),
    DEVICE_LOOP(6);

    int value;

    PlayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() in order and falls back to NONE, so an unknown number such as 9 gives NONE,
     * like 0.
     */
    public static PlayMode getPlayModeByValue(int value) {
        PlayMode playMode = NONE;
        for (PlayMode mode : PlayMode.values()) {
            if (value == mode.getValue()) {
                playMode = mode;
                break;
            }
        }
        return playMode;
    }
}
