package com.jieli.jl_bt_connect.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.bean.BasicError;

import java.util.UUID;

/**
 * 建立连接的回调类
 */
public interface OnBtConnectCallback {
    /**
     * Values for the protocol argument of onConnectStatus and onError; the uuid argument refers to
     * the RFCOMM service, so it belongs with the SPP protocol.
     */
    int PROTOCOL_BLE= 0;
    int PROTOCOL_SPP = 1;
    /**
     * PROTOCOL_BREDR is a separate value from PROTOCOL_SPP, so a caller must not treat the two as
     * the same.
     */
    int PROTOCOL_BREDR = 2;
    /**
     * 连接状态
     * @param device 发生改变的连接设备
     * @param protocol 协议
     * @param uuid RFCOMM服务的UUID
     * @param status 状态
     */
    void onConnectStatus(BluetoothDevice device, int protocol, UUID uuid, int status);

    /**
     * 接收到BLE数据
     * @param device 数据来源的连接设备
     * @param serviceUuid ble服务的UUID
     * @param characteristicUuid ble通道的UUID
     * @param data 数据
     */
    void onReceiveBleData(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data);

    /**
     * 接收到SPP数据
     * @param device 数据来源的连接设备
     * @param uuid RFCOMM服务的UUID
     * @param data 数据
     */
    void onReceiveSppData(BluetoothDevice device, UUID uuid, byte[] data);

    /**
     * 发生错误
     * @param device 发生错误的连接设备
     * @param protocol 协议
     * @param uuid RFCOMM服务的UUID
     * @param error 错误信息
     */
    void onError(BluetoothDevice device, int protocol, UUID uuid, BasicError error);
}
