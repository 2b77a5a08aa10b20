/*
 * Holds the settings for one Bluetooth connection attempt: the link type (BLE or SPP), a timeout
 * in seconds, how BLE scanning filters results, filter bytes, whether BLE pairing is used, the MTU
 * and the RFCOMM UUID. Every setter returns this, so createDefault and callers can build a full
 * configuration in one chained expression.
 */
package com.jieli.jl_bt_connect.bean;

import com.jieli.jl_bt_connect.util.BtConstant;

import java.util.Arrays;
import java.util.UUID;

/**
 * 蓝牙连接配置
 */
public class BtConnectConfigure {
    //连接协议
    public static final int CONNECT_WAY_BLE = 0;
    /**
     * These values are stored in connectWay as given; nothing here checks that a value is 0 or 1.
     */
    public static final int CONNECT_WAY_SPP = 1;

    //连接超时时长
    public static final int CONNECT_TIMEOUT = 36;

    //ble扫描方式
    public static final int BLE_SCAN_WAY_NONE = 0;
    /**
     * These are choices for bleScanWay; a configuration built with the plain constructor keeps 0,
     * which is BLE_SCAN_WAY_NONE.
     */
    public static final int BLE_SCAN_WAY_ALL = 1;
    public static final int BLE_SCAN_WAY_FLAG = 2;
    public static final int BLE_SCAN_WAY_HASH = 3;
    public static final int BLE_SCAN_WAY_QCY = 4;

    /**
     * This is the pairing default applied by createDefault.
     */
    public static final boolean IS_BLE_PAIR = false;

    /**
     * This is the MTU that createDefault requests; the plain constructor leaves mtu at 0.
     */
    public static final int MAX_BLE_MTU = 512;

    private int connectWay = CONNECT_WAY_BLE;
    private int connectTimeoutSec = CONNECT_TIMEOUT;
    /**
     * This defaults to 0 (NONE) unless it is set; only createDefault switches it to ALL.
     */
    private int bleScanWay;
    /**
     * This is null until it is set, so readers of getFilterData must allow for null when
     * createDefault was not used.
     */
    private byte[] filterData;
    private boolean isBlePairConnect;
    private int mtu;
    /**
     * This starts as BtConstant.UUID_SPP, and createDefault leaves it unchanged.
     */
    private UUID mRfCommUUID = BtConstant.UUID_SPP;

    /**
     * This preset uses BLE, the 36-second timeout, no pairing, an ALL scan, the bytes of the
     * "JLAISDK" literal in the platform default charset as filter, and an MTU of 512.
     */
    public static BtConnectConfigure createDefault(){
        return new BtConnectConfigure().setConnectWay(CONNECT_WAY_BLE)
                .setConnectTimeoutSec(CONNECT_TIMEOUT)
                .setBlePairConnect(IS_BLE_PAIR)
                .setBleScanWay(BLE_SCAN_WAY_ALL)
                .setFilterData("JLAISDK".getBytes())
                .setMtu(MAX_BLE_MTU);
    }

    public int getConnectWay() {
        return connectWay;
    }

    public BtConnectConfigure setConnectWay(int connectWay) {
        this.connectWay = connectWay;
        return this;
    }

    public int getConnectTimeoutSec() {
        return connectTimeoutSec;
    }

    public BtConnectConfigure setConnectTimeoutSec(int connectTimeoutSec) {
        this.connectTimeoutSec = connectTimeoutSec;
        return this;
    }

    public int getBleScanWay() {
        return bleScanWay;
    }

    public BtConnectConfigure setBleScanWay(int bleScanWay) {
        this.bleScanWay = bleScanWay;
        return this;
    }

    public byte[] getFilterData() {
        return filterData;
    }

    /**
     * The array reference is kept without a copy, so later changes to the caller's array show
     * through getFilterData.
     */
    public BtConnectConfigure setFilterData(byte[] filterData) {
        this.filterData = filterData;
        return this;
    }

    public boolean isBlePairConnect() {
        return isBlePairConnect;
    }

    public BtConnectConfigure setBlePairConnect(boolean blePairConnect) {
        isBlePairConnect = blePairConnect;
        return this;
    }

    public int getMtu() {
        return mtu;
    }

    public BtConnectConfigure setMtu(int mtu) {
        this.mtu = mtu;
        return this;
    }

    public UUID getRfCommUUID() {
        return mRfCommUUID;
    }

    public BtConnectConfigure setRfCommUUID(UUID rfCommUUID) {
        mRfCommUUID = rfCommUUID;
        return this;
    }

    /**
     * The RFCOMM UUID is not included in this string; the filter bytes are printed element by
     * element through Arrays.toString.
     */
    @Override
    public String toString() {
        return "BtConnectConfigure{" +
                "connectWay=" + connectWay +
                ", connectTimeoutSec=" + connectTimeoutSec +
                ", bleScanWay=" + bleScanWay +
                ", filterData=" + Arrays.toString(filterData) +
                ", isBlePairConnect=" + isBlePairConnect +
                ", mtu=" + mtu +
                '}';
    }
}
