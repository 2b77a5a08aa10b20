/*
 * Collects protocol code values as static constants grouped by name prefix: per-function command
 * codes, Bluetooth restore-status options, system-info function and attribute codes, ADV setting
 * types, one host attribute type and the device attribute types. Nothing here holds state or
 * behaviour; callers compare against or pass these numbers. Codes repeat across groups, so a value
 * has meaning only together with the group it is read in.
 */
package com.jieli.jl_bt_rcsp.constant;

public class AttrAndFunCode {
    /**
     * Command codes restart at 0x01 in each function group, so AUX, BT, FM and music all use 0x01
     * for their first command.
     */
    public static final byte FUNCTION_AUX_CMD_PAUSE_OR_PLAY = 0x01;//AUX开始或暂停

    /**
     * The RESTORE_STATUS_* constants that follow are option values from 0x00 to 0x05 sharing this
     * prefix; option 0x01 has the same value as this command code, so what a 0x01 byte means
     * depends on where it is read.
     */
    public final static byte FUNCTION_BT_CMD_RESTORE_STATUS = 0X01;// 手机断开时恢复手机原来的状态
    public final static byte FUNCTION_BT_CMD_RESTORE_STATUS_RESTORE_MODE = 0X01;// 手机断开时恢复成之前的工作模式(音乐,fm,AUX)
    public final static byte FUNCTION_BT_CMD_RESTORE_STATUS_RESTORE_PLAY_PREV = 0X02;// 手机断开后恢复成打电话前的状态(例如播放音乐),暂时预留
    public final static byte FUNCTION_BT_CMD_RESTORE_STATUS_RESTORE_PLAY_NEXT = 0X03;// 手机断开后恢复成打电话后的状态,暂时预留
    public final static byte FUNCTION_BT_CMD_RESTORE_STATUS_RESTORE_PAUSE = 0X04;// 手机断开后恢复成暂停状态,预留
    public final static byte FUNCTION_BT_CMD_RESTORE_STATUS_RESTORE_PLAY = 0X05;// 手机断开后恢复成播放状态,预留
    public final static byte FUNCTION_BT_CMD_RESTORE_STATUS_RESTORE = 0X00;// 手机断开后不进行任何处理

    public static final byte FUNCTION_FM_CMD_PLAY_OR_PAUSE = 0x01;//播歌/暂停
    public static final byte FUNCTION_FM_CMD_PREV_FREQ = 0x02;//上一频点
    public static final byte FUNCTION_FM_CMD_NEXT_FREQ = 0x03;//下一频点
    public static final byte FUNCTION_FM_CMD_PREV_CHANNEL = 0x04;//上一频道
    public static final byte FUNCTION_FM_CMD_NEXT_CHANNEL = 0x05;//下一频道
    public static final byte FUNCTION_FM_CMD_FREQ_SCAN = 0x06;//频点扫描
    public static final byte FUNCTION_FM_CMD_SELECT_CHANNEL = 0x07;//选台(参数:频道号)
    public static final byte FUNCTION_FM_CMD_DEL_CHANNEL = 0x08;//删除电台
    public static final byte FUNCTION_FM_CMD_SELECT_FREQL = 0X09;    //选频点( 参数: 频点 int)

    public static final byte FUNCTION_MUSIC_CMD_PLAY_OR_PAUSE = 0x01;      //播放/暂停
    public static final byte FUNCTION_MUSIC_CMD_PLAY_PREV = 0x02;          //上一曲
    public static final byte FUNCTION_MUSIC_CMD_PLAY_NEXT = 0x03;          //下一曲
    public static final byte FUNCTION_MUSIC_CMD_NEXT_PLAYMODE = 0x04;      //播放下一模式
    public static final byte FUNCTION_MUSIC_CMD_NEXT_EQ_MODE = 0x05;       //下一个EQ模式
    public static final byte FUNCTION_MUSIC_CMD_RETREAT_QUICKLY = 0x06;    //播放快退(长按)
    public static final byte FUNCTION_MUSIC_CMD_FAST_FORWARD = 0x07;       //播放快进

    /**
     * 0xFF is the int 255, which does not fit a Java byte, so it is cast and stored as -1; compare
     * it against a received byte, not against the int 255.
     */
    public static final byte SYS_INFO_FUNCTION_PUBLIC = (byte) 0xFF; //公共信息
    public static final byte SYS_INFO_FUNCTION_BT = 0X00;   //BT蓝牙
    public static final byte SYS_INFO_FUNCTION_MUSIC = 0X01;//音乐
    public static final byte SYS_INFO_FUNCTION_RTC = 0X02;  //时钟
    public static final byte SYS_INFO_FUNCTION_AUX = 0X03;  //AUX
    public static final byte SYS_INFO_FUNCTION_FM = 0X04;   //FM
    public static final byte SYS_INFO_FUNCTION_LIGHT = 0X05;//灯光
    public static final byte SYS_INFO_FUNCTION_FMTX = 0X06; //发射
    public static final byte SYS_INFO_FUNCTION_EQ = 0X07;   //EQ
    /**
     * Low power jumps to 0x16 (decimal 22), leaving 0x08 to 0x15 without a function constant here.
     */
    public static final byte SYS_INFO_FUNCTION_LOW_POWER = 0X16;   //低功耗

    /**
     * Attribute codes are numbered per function: 0x00 is battery here and also music status, RTC
     * time, AUX status and FM status, so an attribute byte identifies nothing without its function
     * code.
     */
    public static final byte SYS_INFO_ATTR_BATTERY = 0x00;  //电量
    public static final byte SYS_INFO_ATTR_MUSIC_STATUS_INFO = 0X00;     //音乐状态(当前时间/总时间/播放状态)
    public static final byte SYS_INFO_ATTR_MUSIC_FILE_NAME_INFO = 0X01;  //音乐 播放文件名信息(蓝牙连接才有的属性)
    public static final byte SYS_INFO_ATTR_MUSIC_PLAY_MODE = 0X02;       //音乐 播放模式
    public static final byte SYS_INFO_ATTR_MUSIC_DEV_STATUS = 0X02;      //音乐 设备当前连接状态
    public static final byte SYS_INFO_ATTR_RTC_TIME = 0X00;      //后台RTC时钟 时间
    public static final byte SYS_INFO_ATTR_RTC_ALARM = 0X01;     //后台RTC时钟 闹钟
    public static final byte SYS_INFO_ATTR_RTC_CURRENT_ALARM_INDEX = 0X02;//后台RTC时钟 当前闹钟号
    public static final byte SYS_INFO_ATTR_RTC_STOP_ALARM = 0X03;        //后台RTC时钟 后台关闭当前时钟响铃
    public static final byte SYS_INFO_ATTR_AUX_STATUS = 0X00;          //AUX状态
    public static final byte SYS_INFO_ATTR_FM_STATUS = 0X00;             //FM 状态
    public static final byte SYS_INFO_ATTR_FM_FRE_INFO = 0X01;           //FM 频率 频点
    /**
     * VOLUME, ERR, LIGHT, CUR_MODE_TYPE and FM_TX carry no function prefix; VOLUME's 0x01 also
     * equals the music file-name and FM frequency codes.
     */
    public static final byte SYS_INFO_ATTR_VOLUME = 0X01;                //全局音量
    public static final byte SYS_INFO_ATTR_ERR = 0X03;                   //错误--当前播放错误信息(文件不存在/文件损坏/不支持解码)
    public static final byte SYS_INFO_ATTR_LIGHT = 0X07;                 //灯光(恢复上电/恢复掉电)
    public static final byte SYS_INFO_ATTR_CUR_MODE_TYPE = 0X06;         //当前模式类型(GroupId)
    public static final byte SYS_INFO_ATTR_FM_TX = 0X08;                 //FM发射 信息

    /**
     * EQ and FILE_TYPE fill 0x04 and 0x05, so the attributes without a function prefix cover 0x01
     * and 0x03 through 0x08.
     */
    public static final byte SYS_INFO_ATTR_EQ = 0X04;                    //eq
    public static final byte SYS_INFO_ATTR_FILE_TYPE = 0X05;             //当前播放文件类型(GroupId)

    /**
     * ADV types are ints, not bytes, and run 0x00 to 0x08 with no gaps.
     */
    public static final int ADV_TYPE_BATTERY_QUANTITY = 0x00;//电量属性
    public static final int ADV_TYPE_DEVICE_NAME = 0X01;//名字
    public static final int ADV_TYPE_KEY_SETTINGS = 0X02;//按键设置
    public static final int ADV_TYPE_LED_SETTINGS = 0X03;//LED设置
    public static final int ADV_TYPE_MIC_CHANNEL_SETTINGS = 0X04;//MIC通道设置(单双M)
    public static final int ADV_TYPE_WORK_MODE = 0X05;//工作模式(emode)
    public static final int ADV_TYPE_PRODUCT_MESSAGE = 0X06;//产品信息
    public static final int ADV_TYPE_CONNECTED_TIME = 0X07;//后台连接时长(仅返回属性)
    public static final int ADV_TYPE_IN_EAR_CHECK = 0X08;//入耳检测




    /**
     * The only host-side attribute type; it shares 0x00 with the device attribute PROTOCOL_VERSION
     * below, so the two lists are separate numbering spaces.
     */
    public static final int HOST_ATTR_TYPE_SPEECH_FAST_MODE = 0X00;           //语音加速模式

    /**
     * Device attribute types run 0x00 to 0x0d contiguously.
     */
    public static final int ATTR_TYPE_PROTOCOL_VERSION = 0x00;               //协议版本
    public static final int ATTR_TYPE_POWER_UP_SYS_INFO = 0x01;              //上电同步的设备系统信息
    public static final int ATTR_TYPE_EDR_ADDR = 0x02;                       //EDR
    public static final int ATTR_TYPE_PLATFORM = 0x03;                       //平台
    public static final int ATTR_TYPE_FUNCTION_INFO = 0x04;                  //功能信息
    public static final int ATTR_TYPE_FIRMWARE_INFO = 0x05;                  //jl_isd.bin 的信息
    public static final int ATTR_TYPE_SDK_TYPE = 0x06;                       //SDK类型
    public static final int ATTR_TYPE_UBOOT_VERSION = 0x07;                  //UBOOT版本
    public static final int ATTR_TYPE_SUPPORT_DOUBLE_BACKUP = 0x08;                        //是否支持双备份
    public static final int ATTR_TYPE_MANDATORY_UPGRADE_FLAG = 0x09;         //设置强制升级标志
    public static final int ATTR_TYPE_VID_AND_PID = 0x0a;                    //获取VID PID
    public static final int ATTR_TYPE_AUTH_KEY = 0x0b;                       //授权码
    public static final int ATTR_TYPE_PROJECT_CODE = 0x0c;                   //项目代码
    public static final int ATTR_TYPE_PROTOCOL_MTU = 0x0d;                   //设置协议MTU值
    /**
     * NAME jumps to 0x10 (decimal 16), so 0x0e and 0x0f have no constant here.
     */
    public static final int ATTR_TYPE_NAME = 0x10;                           //获取蓝牙名称

}
