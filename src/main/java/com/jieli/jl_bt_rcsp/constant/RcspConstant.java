/*
 * Holds shared protocol numbers: timeouts in milliseconds, MTU sizes, and option values for
 * reboot, upgrade and ADV operations.
 */
package com.jieli.jl_bt_rcsp.constant;

public class RcspConstant{
    /**
     * 2000 ms is four times MIN_TIMEOUT.
     */
    public static final int DEFAULT_SEND_CMD_TIMEOUT = 2000;//默认发送命令超时时间2s
    public static final int OTA_PROTOCOL_MTU = 520;//OTA升级默认最大传输单元
    public static final int DEFAULT_PROTOCOL_MTU = 520;//协议默认最大传输单元

    public static final int MIN_TIMEOUT = 500;//最小超时时间

    public static final int DEVICE_REBOOT = 0x00;//设备重启
    public static final int DEVICE_CLOSE = 0x01;//设备关机

    public static final int FLAG_NORMAL_UPGRADE = 0x00;//普通升级标志
    public static final int FLAG_MANDATORY_UPGRADE = 0x01;//强制升级标志

    public static final int ADV_OP_CLOSE_NOTIFY = 0X00;//关闭通知
    public static final int ADV_OP_OPEN_NOTIFY = 0X01;//打开通知

    public static final int ADV_REQUEST_OP_UPDATE_CONFIGURE = 0x00; //请求更新配置信息
    public static final int ADV_REQUEST_OP_UPDATE_AFTER_REBOOT = 0x01;//重启后请求更新配置信息
    public static final int ADV_REQUEST_OP_SYNC_TIME = 0x02;  //请求同步时间

    /**
     * System operations start at 0x01, while the other option groups here start at 0x00.
     */
    public static final int ADV_SYS_OP_RESTORE_SETTINGS = 0x01; //恢复设置
    public static final int ADV_SYS_OP_CLEAR_PAIRED_RECORD= 0x02;//清除所有配对记录
}
