/*
 * Picks the transport for a device's connection, BLE or SPP over the configured RFCOMM UUID, from
 * the device's reported type and the configured connect way, and routes disconnects by the link's
 * current state. BLE is checked before SPP both when finding the connected device and when
 * disconnecting.
 */
package com.jieli.jl_bt_connect.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.jl_bt_connect.bean.BtConnectConfigure;
import com.jieli.jl_bt_connect.callback.OnBtConnectCallback;

/**
 * Bluetooth connect operation
 */
public class BluetoothConnect extends BluetoothBleConnect {
    public BluetoothConnect(Context context) {
        super(context);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 获取已经连接的设备
     *
     * @return 蓝牙设备
     */
    @Override
    public BluetoothDevice getConnectedDevice() {
        // A BLE-connected device takes priority, and the SPP device is used only when there is
        // none.
        BluetoothDevice device = getBleConnectedDevice();
        if (null == device) {
            device = getSppConnectedDevice();
        }
        return device;
    }

    /**
     * 连接设备
     *
     * @param device   蓝牙设备
     * @param callback 需要观察的回调
     */
    @Override
    public void connect(BluetoothDevice device, OnBtConnectCallback callback) {
        // A null device is ignored and no callback is notified.
        if (device == null) return;
        switch (device.getType()) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                connectSpp(device, mConnectConfigure.getRfCommUUID(), callback);
                break;
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                // For dual-mode devices CONNECT_WAY_BLE selects BLE; any other value selects SPP.
                if (mConnectConfigure.getConnectWay() == BtConnectConfigure.CONNECT_WAY_BLE) {
                    connectBle(device, callback);
                } else {
                    connectSpp(device, mConnectConfigure.getRfCommUUID(), callback);
                }
                break;
            case BluetoothDevice.DEVICE_TYPE_LE:
                connectBle(device, callback);
                break;
            // An unknown device type falls back to SPP with the configured RFCOMM UUID.
            default:
                connectSpp(device, mConnectConfigure.getRfCommUUID(), callback);
                break;
        }
    }

    /**
     * 断开设备
     *
     * @param device 蓝牙设备
     */
    @Override
    public boolean disconnect(BluetoothDevice device) {
        // A BLE link that is connecting or connected is disconnected over BLE. Otherwise an EDR
        // connect attempt or an SPP connection leads to disconnectSpp, and false is returned when
        // none applies.
        if (isConnectingBle(device) || isBleConnected(device)) {
            return disconnectBle(device);
        } else if (isConnectingEdr(device) || isSppConnected(device, mConnectConfigure.getRfCommUUID())) {
            return disconnectSpp(device, mConnectConfigure.getRfCommUUID());
        }
        return false;
    }

    public void release() {
    }
}
