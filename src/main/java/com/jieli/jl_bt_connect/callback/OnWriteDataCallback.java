package com.jieli.jl_bt_connect.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * 写数据结果回调类
 */
public interface OnWriteDataCallback {
    /**
     * SPP数据写入结果回调
     * @param device 数据来源的连接设备
     * @param uuid RFCOMM服务的UUID
     * @param status 状态
     * @param data 数据
     */
    void onSppResult(BluetoothDevice device, UUID uuid, int status, byte[] data);

    /**
     * BLE数据写入结果回调
     * @param device 数据来源的连接设备
     * @param serviceUuid 服务的UUID
     * @param characteristicUuid 通道的UUID
     * @param status 状态
     * @param data 数据
     */
    void onBleResult(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, int status, byte[] data);
}
