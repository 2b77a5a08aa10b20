package com.jieli.jl_bt_rcsp.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;

/**
 * 蓝牙操作接口
 */
public interface IBluetoothManager {

    /**
     * 获取已连接的设备
     */
    BluetoothDevice getConnectedDevice();

    /**
     * 获取当前连接用到的GATT 服务对象
     */
    BluetoothGatt getConnectedBluetoothGatt();

    /**
     * 发送数据到设备
     *
     * @param device 连接的BLE蓝牙对象{@link BluetoothDevice}
     * @param data   待发送的数据
     * @return {@code true}：成功；{@code false}：失败
     */
    boolean sendDataToDevice(BluetoothDevice device, byte[] data);


    /**
     * 回调蓝牙设备数据
     *
     * @param device 设备对象{@link BluetoothDevice}
     * @param data   数据
     */
    void callbackReceiveDeviceData(BluetoothDevice device, byte[] data);

    /**
     * 回调蓝牙连接成功
     *
     * @param device 连接的蓝牙设备
     * @param status 是否成功
     */
    void callbackBtDeviceConnection(BluetoothDevice device, int status);

    /**
     * 回调蓝牙Mtu改变
     *
     * @param device 连接的蓝牙设备
     * @param mtu    改变后的mtu
     * @param status 成功或失败
     */
    void callbackMtuChanged(BluetoothDevice device, int mtu, int status);

    /**
     * Hands a packet already parsed from device data to the manager, unlike
     * callbackReceiveDeviceData, which takes the raw bytes.
     */
    void receiveDataFromDevice(BluetoothDevice device, BasePacket packet);

    /**
     * Reports a failure as a BaseError instead of throwing, so callers learn of errors only
     * through this path.
     */
    void errorEventCallback(BaseError error);

    /**
     * Frees the manager's resources; a released manager should not be used for further sends or
     * callbacks.
     */
    void release();
}
