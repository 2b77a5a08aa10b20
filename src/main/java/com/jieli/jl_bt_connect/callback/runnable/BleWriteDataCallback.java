/*
 * Reports the result of writing a byte payload to a BLE characteristic, with its status, to each
 * listener's onBleWriteStatus.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;
import java.util.UUID;

public class BleWriteDataCallback extends BaseCallback {
    private BluetoothDevice mDevice;
    private UUID mServiceUUID;
    private UUID mCharacteristicsUUID;
    private byte[] mData;
    private int status;

    public BleWriteDataCallback(HashSet<BtEventCallback> btEventCallbackSet, BluetoothDevice device,
                                UUID serviceUUID, UUID characteristicsUUID, byte[] data, int status) {
        super(btEventCallbackSet);
        this.mDevice = device;
        this.mServiceUUID = serviceUUID;
        this.mCharacteristicsUUID = characteristicsUUID;
        this.mData = data;
        this.status = status;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        // Device and data are required; the service and characteristic UUIDs may be null and are
        // still forwarded, so listeners must handle absent UUIDs.
        if (mDevice == null || mData == null) return;
        callback.onBleWriteStatus(mDevice, mServiceUUID, mCharacteristicsUUID, mData, status);
    }
}
