/*
 * Delivers bytes received on an SPP socket, identified by device and socket UUID, to each
 * listener's onSppDataNotification.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;
import java.util.UUID;

public class SppDataCallback extends BaseCallback {
    private BluetoothDevice mDevice;
    private UUID mSocketUUID;
    private byte[] data;

    public SppDataCallback(HashSet<BtEventCallback> btEventCallbackSet, BluetoothDevice device, UUID socketUUID, byte[] data) {
        super(btEventCallbackSet);
        this.mDevice = device;
        this.mSocketUUID = socketUUID;
        this.data = data;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        // Device, socket UUID and data must all be present; if any is missing, the event reaches
        // no listener.
        if (mDevice == null || mSocketUUID == null || data == null) return;
        callback.onSppDataNotification(mDevice, mSocketUUID, data);
    }
}
