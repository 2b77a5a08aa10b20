/*
 * Defines the numeric command codes as int constants and builds a set of the codes counted as
 * valid. getValidCommandList fills one static HashSet on every call and hands back that same set.
 * Codes fall in separate blocks: 1 to 17 for general commands, 0xC0 to 0xC5 for ADV, 0xD0 to 0xD2,
 * 0xE1 to 0xE8 for OTA, plus 0xF0 and 0xFF. Every value fits in one unsigned byte.
 */
package com.jieli.jl_bt_rcsp.constant;

import java.util.HashSet;
import java.util.Set;

public class Command {
    /**
     * Starts as an empty set and is populated only when getValidCommandList runs.
     */
    private static Set<Integer> mValidCommandList = new HashSet<>();

    /**
     * Adds every listed code each time it is called; HashSet ignores repeats, so the size stays
     * the same after the first call. The returned reference is the static set itself, so anything
     * a caller adds or removes persists for later callers.
     */
    public static Set<Integer> getValidCommandList() {
        // Recreates the set if it has been nulled; the field starts non-null and is private, so
        // this matters only if code in this class reassigns it.
        if (mValidCommandList == null) mValidCommandList = new HashSet<>();
        // CMD_FUNCTION (14) is not added, so a lookup of 14 in the returned set comes back false.
        mValidCommandList.add(CMD_DATA);                    //发送数据的命令
        mValidCommandList.add(CMD_GET_TARGET_FEATURE_MAP);  //查询远端FeatureMap
        mValidCommandList.add(CMD_GET_TARGET_INFO);         //查询远端设备信息
        mValidCommandList.add(CMD_RECEIVE_SPEECH_START);    //语音数据传输开始
        mValidCommandList.add(CMD_RECEIVE_SPEECH_STOP);     //语音数据传输结束
        mValidCommandList.add(CMD_DISCONNECT_CLASSIC_BLUETOOTH);  //主机告知从机已拔掉传统蓝牙
        mValidCommandList.add(CMD_GET_SYS_INFO);            //获取系统参数
        mValidCommandList.add(CMD_SET_SYS_INFO);            //设置系统参数
        mValidCommandList.add(CMD_SYS_INFO_AUTO_UPDATE);    //系统参数自动更新
        mValidCommandList.add(CMD_PHONE_CALL_REQUEST);      //电话呼叫请求
        mValidCommandList.add(CMD_SWITCH_DEVICE_REQUEST);   //手机播放请求
        mValidCommandList.add(CMD_START_FILE_BROWSE);       //开始获取文件信息
        mValidCommandList.add(CMD_STOP_FILE_BROWSE);        //停止获取文件信息
        mValidCommandList.add(CMD_LRC_GET_START);           //开始读取歌词命令
        mValidCommandList.add(CMD_LRC_GET_STOP);            //停止读取歌词命令
        mValidCommandList.add(CMD_LRC_PUSH_START_TTS);      //LRC推送开始TTS
        mValidCommandList.add(CMD_OTA_GET_DEVICE_UPDATE_FILE_INFO_OFFSET);  //获取设备升级文件表项偏移
        mValidCommandList.add(CMD_OTA_INQUIRE_DEVICE_IF_CAN_UPDATE);        //询问设备是否进入 OTA 升级模式
        mValidCommandList.add(CMD_OTA_ENTER_UPDATE_MODE);                   //发送强制进入 OTA 升级模式
        mValidCommandList.add(CMD_OTA_EXIT_UPDATE_MODE);                    //发送强制退出 OTA 升级模式
        mValidCommandList.add(CMD_OTA_SEND_FIRMWARE_UPDATE_BLOCK);          //发送升级固件数据块
        mValidCommandList.add(CMD_OTA_GET_DEVICE_REFRESH_FIRMWARE_STATUS);  //获取设备刷新固件状态
        mValidCommandList.add(CMD_REBOOT_DEVICE);                           //重启设备
        mValidCommandList.add(CMD_OTA_NOTIFY_UPDATE_CONTENT_SIZE);          //通知升级内容大小
        mValidCommandList.add(CMD_NOTIFY_DEVICE_APP_INFO);                  //通知设备APP信息
        mValidCommandList.add(CMD_SETTINGS_COMMUNICATION_MTU);              //设置通信 MTU
        mValidCommandList.add(CMD_RECEIVE_SPEECH_CANCEL);                   //语音数据传输取消进入录音
        mValidCommandList.add(CMD_CUSTOM);                                  //自定义数据用户自行扩展
        mValidCommandList.add(CMD_EXTRA_CUSTOM);                            //自定义消息（扩展信息）

        // The whole ADV block, 0xC0 to 0xC5, is added after the custom codes; insertion order has
        // no effect on a HashSet.
        mValidCommandList.add(CMD_ADV_SETTINGS);//设置广播配置信息
        mValidCommandList.add(CMD_ADV_GET_INFO);//获取广播配置信息
        mValidCommandList.add(CMD_ADV_DEVICE_NOTIFY);//设备通告返回自身的配置信息
        mValidCommandList.add(CMD_ADV_NOTIFY_SETTINGS);//通告设置设备广播通知开关等
        mValidCommandList.add(CMD_ADV_DEV_REQUEST_OPERATION);//设备请求相关操作(请求同步时间，请求重连设备)
        mValidCommandList.add(CMD_ADV_SYSTEM_OPERATION);   //系统相关操作(按键设置/恢复广播，清除配对设备，)
        return mValidCommandList;
    }

    /**
     * General commands are numbered 1 through 17 in sequence; no constant here uses 0.
     */
    public static final int CMD_DATA = 1;               //发送数据的命令
    public static final int CMD_GET_TARGET_FEATURE_MAP = 2;    //查询远端FeatureMap
    public static final int CMD_GET_TARGET_INFO = 3;   //查询远端设备信息

    public static final int CMD_RECEIVE_SPEECH_START = 4;         //语音数据传输开始
    public static final int CMD_RECEIVE_SPEECH_STOP = 5;          //语音数据传输结束
    public static final int CMD_DISCONNECT_CLASSIC_BLUETOOTH = 6; //主机告知从机已拔掉传统蓝牙

    public static final int CMD_GET_SYS_INFO = 7;                 //获取系统参数
    public static final int CMD_SET_SYS_INFO = 8;                 //设置系统参数
    public static final int CMD_SYS_INFO_AUTO_UPDATE = 9;         //系统参数自动更新
    public static final int CMD_PHONE_CALL_REQUEST = 10;          //电话呼叫请求
    public static final int CMD_SWITCH_DEVICE_REQUEST = 11;       //手机播放请求
    public static final int CMD_START_FILE_BROWSE = 12;           //开始获取文件信息
    public static final int CMD_STOP_FILE_BROWSE = 13;            //停止获取文件信息
    public static final int CMD_FUNCTION = 14;                    //设备功能命令
    public static final int CMD_LRC_GET_START = 15;               //开始读取歌词命令
    public static final int CMD_LRC_GET_STOP = 16;                //停止读取歌词命令
    public static final int CMD_LRC_PUSH_START_TTS = 17;          //LRC推送开始TTS

    /**
     * OTA codes 0xE1 to 0xE8 are decimal 225 to 232; stored as int they stay positive, whereas a
     * byte cast would turn 0xE1 into -31.
     */
    public static final int CMD_OTA_GET_DEVICE_UPDATE_FILE_INFO_OFFSET = 0XE1;//获取设备升级文件表项偏移
    public static final int CMD_OTA_INQUIRE_DEVICE_IF_CAN_UPDATE = 0XE2;      //询问设备是否进入 OTA 升级模式
    public static final int CMD_OTA_ENTER_UPDATE_MODE = 0XE3;      //发送强制进入 OTA 升级模式
    public static final int CMD_OTA_EXIT_UPDATE_MODE = 0XE4;      //发送强制退出 OTA 升级模式
    public static final int CMD_OTA_SEND_FIRMWARE_UPDATE_BLOCK = 0XE5;      //发送升级固件数据块
    public static final int CMD_OTA_GET_DEVICE_REFRESH_FIRMWARE_STATUS = 0XE6;      //获取设备刷新固件状态
    public static final int CMD_REBOOT_DEVICE = 0XE7;           //重启设备
    public static final int CMD_OTA_NOTIFY_UPDATE_CONTENT_SIZE = 0XE8;

    /**
     * Opens the 0xD0 block; 0xD0 to 0xD2 are decimal 208 to 210.
     */
    public static final int CMD_NOTIFY_DEVICE_APP_INFO = 0XD0;
    public static final int CMD_SETTINGS_COMMUNICATION_MTU = 0XD1;    //设置通信 MTU
    public static final int CMD_RECEIVE_SPEECH_CANCEL = 0XD2;         //语音数据传输取消进入录音

    /**
     * 0xF0 (240) and 0xFF (255) sit at the top of the one-byte range; 0xFF is the largest value an
     * unsigned byte can hold.
     */
    public static final int CMD_CUSTOM = 0xF0;//自定义数据用户自行扩展
    public static final int CMD_EXTRA_CUSTOM = 0xFF;//自定义消息（扩展信息）

    /**
     * ADV codes 0xC0 to 0xC5 are decimal 192 to 197.
     */
    public static final int CMD_ADV_SETTINGS = 0XC0;//设置广播配置信息
    public static final int CMD_ADV_GET_INFO = 0XC1;//获取广播配置信息
    public static final int CMD_ADV_DEVICE_NOTIFY = 0XC2;//设备通告返回自身的配置信息
    public static final int CMD_ADV_NOTIFY_SETTINGS = 0XC3;//通告设置设备广播通知开关等
    public static final int CMD_ADV_DEV_REQUEST_OPERATION = 0XC4;//设备请求相关操作(请求同步时间，请求重连设备)
    public static final int CMD_ADV_SYSTEM_OPERATION = 0XC5;   //系统相关操(按键设置/恢复广播，清除配对设备等)

}
