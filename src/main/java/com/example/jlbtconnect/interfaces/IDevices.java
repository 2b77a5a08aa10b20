/*
 * Contracts for two view and presenter pairs. The connect pair scans for BLE devices, connects and
 * disconnects them, and its view receives scan events and connection status changes. The op pair
 * only asks which device is connected and whether a link is up, and its view receives connection
 * changes. Status values are passed as plain ints with the device.
 */
package com.example.jlbtconnect.interfaces;

import android.bluetooth.BluetoothDevice;

import com.example.jlbtconnect.ui.base.BasePresenter;
import com.example.jlbtconnect.ui.base.BaseView;

public interface IDevices {

    interface IDeviceConnectView extends BaseView<IDeviceConnectPresenter> {
        void handleScanEvent(int event, BluetoothDevice device); //蓝牙扫描事件回调
        void handleConnectionEvent(BluetoothDevice device, int status); //连接状态变化回调
    }

    interface IDeviceConnectPresenter extends BasePresenter {
        void startScanBle(); //扫描蓝牙
        void stopScanBle(); //停止扫描蓝牙
        void connectDevice(BluetoothDevice device); //连接手表
        void disconnectDevice(BluetoothDevice device); //断开连接
    }

    interface IDeviceOpView extends BaseView<IDeviceOpPresenter> {
        void onConnection(BluetoothDevice device, int status); //连接状态变化回调
    }

    interface IDeviceOpPresenter extends BasePresenter {
        BluetoothDevice getConnectedDevice(); //当前连接设备
        boolean isDeviceConnected(); //是否在连接状态
    }
}
