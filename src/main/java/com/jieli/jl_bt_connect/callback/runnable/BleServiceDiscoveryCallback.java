/*
 * Passes the result of GATT service discovery for a device, its status and its list of services,
 * to each listener's onBleServiceDiscovery.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;
import java.util.List;

public class BleServiceDiscoveryCallback extends BaseCallback {
    private BluetoothDevice mDevice;
    private int status;
    private List<BluetoothGattService> mServices;

    public BleServiceDiscoveryCallback(HashSet<BtEventCallback> btEventCallbackSet, BluetoothDevice device, int status, List<BluetoothGattService> services) {
        super(btEventCallbackSet);
        mDevice = device;
        this.status = status;
        this.mServices = services;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        // Only a null device stops delivery; a null service list is forwarded as is.
        if (mDevice == null) return;
        callback.onBleServiceDiscovery(mDevice, status, mServices);
    }
}
