/*
 * Defines the Bluetooth connection layer: configuration, event callback registration, turning the
 * adapter on and off, BLE and classic scanning, BR/EDR profile links, SPP channels, BLE links with
 * MTU and data writes, and a generic connect and disconnect for one device. BluetoothDiscovery
 * implements the scan methods with time limits. SendBleDataThread relies on getBleMtu for packet
 * size and on writeDataByBleSync to start each packet write.
 */
package com.jieli.jl_bt_connect.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.jieli.jl_bt_connect.bean.BtConnectConfigure;
import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_connect.callback.OnBtConnectCallback;
import com.jieli.jl_bt_connect.callback.OnWriteDataCallback;

import java.util.UUID;

/**
 * 蓝牙连接接口: 配置、事件、扫描、BR/EDR、SPP与BLE连接及数据收发
 */
public interface IBluetoothConnect {

    /**
     * Replaces the configuration. BluetoothDiscovery reads bleScanWay from it to decide whether
     * each BLE result is parsed and filtered.
     */
    void configure(BtConnectConfigure configure);

    BtConnectConfigure getConfiguration();

    /**
     * Adds a callback for Bluetooth events. The boolean is the implementation's result for the
     * registration.
     */
    boolean registerBtEventCallback(BtEventCallback callback);

    boolean unregisterBtEventCallback(BtEventCallback callback);

    boolean isBluetoothEnable();

    boolean openBluetooth();

    boolean closeBluetooth();

    //==========================================================================================//
    //                                   扫描
    //==========================================================================================//

    /**
     * 开始BLE扫描, 结果经配置的过滤方式(bleScanWay)筛选
     *
     * @param timeoutMs 扫描时长(毫秒), 到时自动停止
     * @return 是否开始
     */
    boolean startBleScan(long timeoutMs);

    /**
     * 停止BLE扫描
     *
     * @return 是否停止了正在进行的扫描
     */
    boolean stopBleScan();

    /**
     * In BluetoothDiscovery this is a flag set on start and cleared on stop, a scan failure or the
     * timeout.
     */
    boolean isBleScanning();

    /**
     * 开始经典蓝牙搜索
     *
     * @param timeoutMs 搜索时长(毫秒), 到时自动停止
     * @return 是否开始
     */
    boolean startEdrScan(long timeoutMs);

    /**
     * In BluetoothDiscovery this removes the timeout and returns true only when a running search
     * was cancelled.
     */
    boolean stopEdrScan();

    /**
     * In BluetoothDiscovery this is the adapter's isDiscovering, so it also reports discovery that
     * another caller started.
     */
    boolean isEdrScanning();

    /**
     * 是否正在BLE扫描或经典蓝牙搜索
     */
    boolean isBtScanning();

    /**
     * 停止BLE扫描和经典蓝牙搜索
     *
     * @return 是否停止了某个正在进行的扫描
     */
    boolean stopBtScan();

    //==========================================================================================//
    //                                   连接与数据
    //==========================================================================================//

    boolean isConnectedBrEdr(BluetoothDevice device);

    void connectBrEdrProfile(BluetoothDevice device, OnBtConnectCallback callback);

    boolean disconnectBrEdrProfile(BluetoothDevice device);

    boolean isSppConnected(BluetoothDevice device, UUID uuid);

    void connectSpp(BluetoothDevice device, UUID uuid, OnBtConnectCallback callback);

    boolean disconnectSpp(BluetoothDevice device, UUID uuid);

    /**
     * SendBleDataThread treats true as a write that was started and whose result comes later, so
     * true alone does not mean the device received the data.
     */
    boolean writeDataBySppSync(BluetoothDevice device, UUID uuid, byte[] data);

    /**
     * The callback receives the result later. SendBleDataThread, for example, posts onBleResult on
     * the main thread.
     */
    void writeDataBySppAsync(BluetoothDevice device, UUID uuid, byte[] data, OnWriteDataCallback callback);

    /**
     * SendBleDataThread uses this value as the byte count of each packet it writes.
     */
    int getBleMtu(BluetoothDevice device);

    boolean requestBleMtu(BluetoothDevice device, int mtu);

    boolean isBleConnected(BluetoothDevice device);

    BluetoothGatt getConnectedBleGatt(BluetoothDevice device);

    void connectBle(BluetoothDevice device, OnBtConnectCallback callback);

    boolean disconnectBle(BluetoothDevice device);

    /**
     * In SendBleDataThread each call carries one packet of at most getBleMtu bytes, and the thread
     * waits for the result before sending the next.
     */
    boolean writeDataByBleSync(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data);

    /**
     * The callback receives the final status once all packets are written or one fails.
     */
    void writeDataByBleAsync(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, OnWriteDataCallback callback);

    BluetoothDevice getConnectedDevice();

    void connect(BluetoothDevice device, OnBtConnectCallback callback);

    boolean disconnect(BluetoothDevice device);
}
