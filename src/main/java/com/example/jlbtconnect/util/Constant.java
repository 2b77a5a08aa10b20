/*
 * Shared constants: the BLE MTU limit and scan timings, device type strings, integer request
 * codes, string keys, the field codes that choose which key or LED setting list ProductUtil
 * searches, and the service, write and notification UUIDs of the OTA BLE protocol.
 */
package com.example.jlbtconnect.util;

import java.util.UUID;

/**
 * 常量文件
 *
 */
public class Constant {

    public static final boolean IS_TEST_OTA = true; //是否使用OTA升级功能

    public static final int BLE_MTU_MAX = 509; //BLE最大MTU值
    public static final int SCAN_TIMEOUT = 12000; //设备搜索超时
    public static final int SCAN_INTERVAL_TIME = 30 * 1000; //2次设备扫描间隔

    public static final String DEVICE_SOUND_BOX = "sound_box"; //音箱设备
    public static final String DEVICE_HEADSET = "headset"; //耳机设备

    public static final int DEVICE_SETTINGS_REQUEST_CODE = 0x04df;
    public static final int HISTORY_DEVICE_REQUEST_CODE = 0x04fd;
    public static final int SETTINGS_REQUEST_CODE = 0x1989;
    public static final int SETTINGS_LED_REQUEST_CODE = 0x198a;

    public static final String KEY_BLUETOOTH_DEVICE = "bluetooth_device";
    public static final String KEY_DEVICE_SETTINGS = "device_settings";
    public static final String KEY_HISTORY_DEVICE = "history_device";
    public static final String KEY_FRAGMENT_TAG = "fragment_tag";
    public static final String KEY_FRAGMENT_BUNDLE = "fragment_bundle";
    public static final String KEY_BLE_SCAN_MESSAGE = "ble_scan_message";

    // 按键设置字段
    public static final int KEY_FIELD_KEY_NUM = 1; //按键号
    /**
     * Values 1 to 3 overlap the LED field codes below. They are told apart only by the method that
     * receives them, getKeySettingsName or getLedSettingsName.
     */
    public static final int KEY_FIELD_KEY_ACTION = 2; //动作
    public static final int KEY_FIELD_KEY_FUNCTION = 3; //功能

    // 灯控设置字段
    public static final int KEY_FIELD_LED_SCENE = 1;
    /**
     * Any LED field code other than 1 or 2 makes getLedSettingsName return null.
     */
    public static final int KEY_FIELD_LED_EFFECT = 2;

    // OTA蓝牙协议--UUID
    public final static UUID UUID_SERVICE = UUID.fromString("0000A002-0000-1000-8000-00805f9b34fb");
    /**
     * These UUIDs share the Bluetooth base UUID suffix, so each one stands for a short 16-bit ID.
     */
    public final static UUID UUID_WRITE = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_NOTIFICATION = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");

}
