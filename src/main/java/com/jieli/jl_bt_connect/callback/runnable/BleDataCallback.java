/*
 * Delivers one BLE notification payload, keyed by device, service and characteristic, to each
 * listener's onBleDataNotification.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;
import java.util.UUID;

public class BleDataCallback extends BaseCallback {
    private BluetoothDevice mDevice;
    private UUID mServiceUUID;
    private UUID mCharacteristicsUUID;
    /**
     * The array is stored and passed on as given, so every listener receives the same instance.
     */
    private byte[] mData;

    public BleDataCallback(HashSet<BtEventCallback> btEventCallbackSet, BluetoothDevice device, UUID serviceUUID, UUID characteristicsUUID, byte[] data) {
        super(btEventCallbackSet);
        this.mDevice = device;
        this.mServiceUUID = serviceUUID;
        this.mCharacteristicsUUID = characteristicsUUID;
        this.mData = data;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        // All four values must be non-null; if any is missing, no listener is called and the
        // notification is dropped silently.
        if (mDevice == null || mServiceUUID == null || mCharacteristicsUUID == null || mData == null) return;
        callback.onBleDataNotification(mDevice, mServiceUUID, mCharacteristicsUUID, mData);
    }
}
