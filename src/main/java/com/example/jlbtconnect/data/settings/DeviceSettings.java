/*
 * Enum of assignable functions, each with a fixed int code from 0 to 12, plus a reverse lookup
 * from code to constant.
 */
package com.example.jlbtconnect.data.settings;

public enum DeviceSettings {
    //       开机、关机、上一曲、下一曲
    BOOT_UP(1), SHUT_DOWN(2), PREVIOUS(3), NEXT(4),
    //       音乐PP、接听电话、挂断电话、回拨电话
    MUSIC_PP(5), ANSWER_CALL(6), HANG_UP(7), CALL_BACK(8),
    //       音量+、音量-、拍照、AI
    VOICE_INC(9), VOICE_DEC(10), TAKE_PHOTO(11), AI_SPEECH(12),
    //       无功能
    NONE(0);

    int value;

    DeviceSettings(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Checks every constant for a matching code: 0 gives NONE, and any code outside 0 to 12, such
     * as 13 or -1, returns null.
     */
    public static DeviceSettings getDeviceSettings(int value) {
        for (DeviceSettings settings : values()) {
            if (settings.value == value) {
                return settings;
            }
        }
        return null;
    }
}
