/*
 * Gives an empty body to each IBtEventCallback method it overrides, so a listener can extend this
 * class and override only the Bluetooth events it cares about. These events cover adapter state,
 * discovery, connection and link changes, SPP and BLE data, writes, notifications, HFP, A2DP and
 * bonding. Any event that a subclass does not override is dropped with no effect.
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
 * 蓝牙事件回调类
 */
public abstract class BtEventCallback implements IBtEventCallback {
    /**
     * By default, a change in the adapter's enabled state is ignored.
     */
    @Override
    public void onAdapterStatus(boolean bEnabled) {

    }

    @Override
    public void onDiscovery(BluetoothDevice device) {

    }

    /**
     * This overload, which carries scan data, is separate from the device-only one, so a subclass
     * that needs both kinds of discovery report must override both.
     */
    @Override
    public void onDiscovery(BluetoothDevice device, BleScanMessage scanMessage) {

    }

    @Override
    public void onDiscoveryStatus(int way, boolean isStart) {

    }

    @Override
    public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {

    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {

    }

    @Override
    public void onError(BluetoothDevice device, BasicError error) {

    }

    @Override
    public void onBleConnection(BluetoothDevice device, int status) {

    }

    /**
     * The interval, latency, timeout and status values are discarded unless this method is
     * overridden.
     */
    @Override
    public void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) {

    }

    @Override
    public void onSppStatus(BluetoothDevice device, UUID uuid, int status) {

    }

    @Override
    public void onSppDataNotification(BluetoothDevice device, UUID uuid, byte[] data) {

    }

    @Override
    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
    }

    @Override
    public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices) {

    }

    @Override
    public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value) {

    }

    /**
     * Write results, together with the written bytes, reach only subclasses that override this
     * method.
     */
    @Override
    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value, int status) {

    }

    @Override
    public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {

    }

    @Override
    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean isEnabled) {

    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {

    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {

    }

    /**
     * As with the other defaults, bond status changes do nothing here.
     */
    @Override
    public void onBondStatus(BluetoothDevice device, int status) {

    }
}
