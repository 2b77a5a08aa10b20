package com.jieli.jl_bt_connect.util;

import java.util.UUID;

/**
 * 蓝牙常量
 */
public class BtConstant {
    /**
     * 串口(SPP)服务
     */
    public static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * 免提(HFP)服务
     */
    public static final UUID UUID_HFP = UUID.fromString("0000111e-0000-1000-8000-00805f9b34fb");
    /**
     * 音频(A2DP Sink)服务
     */
    public static final UUID UUID_A2DP = UUID.fromString("0000110b-0000-1000-8000-00805f9b34fb");
    /**
     * QCY过滤方式的厂商ID(VID 0x1234): [0]为高字节, [1]为低字节
     */
    public static final byte[] QCY_VID = {(byte) 0x12, (byte) 0x34};
}
