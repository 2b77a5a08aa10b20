/*
 * A listener for Bluetooth events: adapter on or off, classic and BLE discovery with their start
 * and stop, link and profile states, SPP and BLE data, MTU changes, notification switches and bond
 * changes. Each event names the device it concerns.
 */
package com.jieli.jl_bt_connect.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.bean.BleScanMessage;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙事件回调接口
 */
public interface IBtEventCallback {
    /**
     * 蓝牙适配器状态
     *
     * @param bEnabled 是否开启
     */
    void onAdapterStatus(boolean bEnabled);

    /**
     * 发现设备(经典蓝牙搜索)
     *
     * @param device 蓝牙设备
     */
    void onDiscovery(BluetoothDevice device);

    /**
     * 发现设备(BLE扫描)
     *
     * @param device      蓝牙设备
     * @param scanMessage 广播信息, 不过滤广播时为null
     */
    void onDiscovery(BluetoothDevice device, BleScanMessage scanMessage);

    /**
     * 搜索状态
     *
     * @param way     搜索方式: BluetoothDevice.TRANSPORT_LE 或 BluetoothDevice.TRANSPORT_BREDR
     * @param isStart 是否开始
     */
    void onDiscoveryStatus(int way, boolean isStart);

    /**
     * Reports a connection status change for a device. The status values come from the
     * implementation.
     */
    void onBtDeviceConnectStatus(BluetoothDevice device, int status);

    void onConnection(BluetoothDevice device, int status);

    /**
     * Reports a failure for a device, with the details carried in a BasicError.
     */
    void onError(BluetoothDevice device, BasicError error);

    void onBleConnection(BluetoothDevice device, int status);

    void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status);

    void onSppStatus(BluetoothDevice device, UUID uuid, int status);

    /**
     * Delivers bytes received over the SPP channel identified by uuid.
     */
    void onSppDataNotification(BluetoothDevice device, UUID uuid, byte[] data);

    void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids);

    void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices);

    /**
     * Delivers a notified characteristic value, identified by its service and characteristic
     * UUIDs.
     */
    void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value);

    /**
     * Reports the result status of a write to one characteristic, together with the bytes that
     * were written.
     */
    void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value, int status);

    /**
     * MTU变化
     *
     * @param block  MTU(数据块大小)
     * @param status 结果
     */
    void onBleDataBlockChanged(BluetoothDevice device, int block, int status);

    /**
     * Reports whether notifications were switched on or off for one characteristic.
     */
    void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean isEnabled);

    void onHfpStatus(BluetoothDevice device, int status);

    void onA2dpStatus(BluetoothDevice device, int status);

    /**
     * BluetoothPair's receiver calls a method of this name with the broadcast's EXTRA_BOND_STATE.
     * That value is BOND_NONE, BOND_BONDING or BOND_BONDED, or BluetoothDevice.ERROR when the
     * extra is absent.
     */
    void onBondStatus(BluetoothDevice device, int status);
}
