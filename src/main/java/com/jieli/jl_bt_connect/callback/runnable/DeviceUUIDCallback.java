/*
 * Hands the service UUIDs found for a device to each listener's onDeviceUuidsDiscovery.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;

public class DeviceUUIDCallback extends BaseCallback {
    private BluetoothDevice mDevice;
    private ParcelUuid[] mUuids;

    public DeviceUUIDCallback(HashSet<BtEventCallback> btEventCallbackSet, BluetoothDevice device, ParcelUuid[] uuids) {
        super(btEventCallbackSet);
        this.mDevice = device;
        this.mUuids = uuids;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        // A null UUID array is still forwarded; only a missing device stops the event.
        if (mDevice == null) return;
        callback.onDeviceUuidsDiscovery(mDevice, mUuids);
    }
}
