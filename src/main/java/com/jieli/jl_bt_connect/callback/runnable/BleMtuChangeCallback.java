/*
 * Reports a changed BLE MTU for a device, with its result status, to each listener's
 * onBleDataBlockChanged.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_connect.util.BluetoothUtil;

import java.util.HashSet;

public class BleMtuChangeCallback extends BaseCallback {
    private BluetoothDevice mDevice;
    private int mtu;
    private int status;

    public BleMtuChangeCallback(HashSet<BtEventCallback> btEventCallbackSet, BluetoothDevice device, int mtu, int status) {
        super(btEventCallbackSet);
        this.mDevice = device;
        // The raw MTU goes through BluetoothUtil.formatBleMtu once, at construction, so every
        // listener receives the same formatted value rather than the raw one.
        this.mtu = BluetoothUtil.formatBleMtu(mtu);
        this.status = status;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        if (mDevice == null) return;
        callback.onBleDataBlockChanged(mDevice, mtu, status);
    }
}
