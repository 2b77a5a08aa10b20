/*
 * Carries a BLE connection-parameter update (interval, latency, timeout and status) for one device
 * and passes it unchanged to each listener's onConnectionUpdated.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;

public class BleConnectionChangeCallback extends BaseCallback {
    private BluetoothDevice mDevice;
    private int interval;
    private int latency;
    private int timeout;
    private int status;

    public BleConnectionChangeCallback(HashSet<BtEventCallback> btEventCallbackSet, BluetoothDevice device, int interval, int latency, int timeout, int status) {
        super(btEventCallbackSet);
        this.mDevice = device;
        this.interval = interval;
        this.latency = latency;
        this.timeout = timeout;
        this.status = status;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        // A null device means no listener is called; the check repeats for each listener with the
        // same result.
        if (mDevice == null) return;
        callback.onConnectionUpdated(mDevice, interval, latency, timeout, status);
    }
}
