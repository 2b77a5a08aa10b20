/*
 * Tells each listener whether notifications were enabled or disabled on a given service and
 * characteristic of a device.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;
import java.util.UUID;

public class BleNotificationStatusCallback extends BaseCallback {
    private BluetoothDevice mDevice;
    private UUID mServiceUUID;
    private UUID mCharacteristicUUID;
    private boolean isEnable;

    public BleNotificationStatusCallback(HashSet<BtEventCallback> btEventCallbackSet, BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean isEnable) {
        super(btEventCallbackSet);
        this.mDevice = device;
        this.mServiceUUID = serviceUUID;
        this.mCharacteristicUUID = characteristicUUID;
        this.isEnable = isEnable;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        // Only the device is required; null service or characteristic UUIDs are still forwarded,
        // unlike in BleDataCallback, which drops such events.
        if (mDevice == null) return;
        callback.onBleNotificationStatus(mDevice, mServiceUUID, mCharacteristicUUID, isEnable);
    }
}
