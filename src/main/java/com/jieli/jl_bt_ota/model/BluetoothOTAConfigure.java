/*
 * A mutable option holder. Every setter returns this so calls chain, and each value is stored as
 * given, with no range checks. BluetoothOTAManager reads the timeout and firmware path each time
 * it needs them. It copies the MTU only in configure and on a disconnect.
 */
package com.jieli.jl_bt_ota.model;

/**
 * OTA配置: connection priority (0 BLE, other SPP), reply timeout, BLE payload size and the
 * firmware file. The auth, interval, scan-filter and server options are only stored.
 */
public class BluetoothOTAConfigure {
    private int priority;
    private boolean isUseAuthDevice;
    private int bleIntervalMs;
    /**
     * Default reply wait. BluetoothOTAManager uses RcspConstant.MIN_TIMEOUT whenever this value is
     * smaller.
     */
    private int timeoutMs = 2000;
    /**
     * Default BLE payload of 20 bytes per write. A successful onMtuChanged in the manager
     * overrides it until the next disconnect.
     */
    private int mtu = 20;
    private String scanFilterData;
    private boolean isUseJLServer;
    /**
     * Null by default. startOTA then fails with 4097 because no file can be read.
     */
    private String firmwareFilePath;

    public int getPriority() {
        return priority;
    }

    public BluetoothOTAConfigure setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public boolean isUseAuthDevice() {
        return isUseAuthDevice;
    }

    public BluetoothOTAConfigure setUseAuthDevice(boolean useAuthDevice) {
        isUseAuthDevice = useAuthDevice;
        return this;
    }

    public int getBleIntervalMs() {
        return bleIntervalMs;
    }

    public BluetoothOTAConfigure setBleIntervalMs(int bleIntervalMs) {
        this.bleIntervalMs = bleIntervalMs;
        return this;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Zero or negative values are accepted here. The manager's lower bound decides the real wait.
     */
    public BluetoothOTAConfigure setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    /**
     * Payload bytes per BLE write; frames are split into pieces of this size.
     */
    public int getMtu() {
        return mtu;
    }

    /**
     * A later change on an already configured object reaches the manager only at configure or at
     * the next disconnect. Zero or negative values are not rejected.
     */
    public BluetoothOTAConfigure setMtu(int mtu) {
        this.mtu = mtu;
        return this;
    }

    public String getScanFilterData() {
        return scanFilterData;
    }

    public BluetoothOTAConfigure setScanFilterData(String scanFilterData) {
        this.scanFilterData = scanFilterData;
        return this;
    }

    public boolean isUseJLServer() {
        return isUseJLServer;
    }

    public BluetoothOTAConfigure setUseJLServer(boolean useJLServer) {
        isUseJLServer = useJLServer;
        return this;
    }

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }

    /**
     * The file is read whole at each startOTA, so a change applies to the next upgrade.
     */
    public BluetoothOTAConfigure setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
        return this;
    }
}
