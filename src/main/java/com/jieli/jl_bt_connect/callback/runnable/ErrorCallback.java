/*
 * Delivers an error, together with the device it concerns, to each listener's onError.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;

public class ErrorCallback extends BaseCallback {
    private BluetoothDevice mDevice;
    private BasicError mError;

    public ErrorCallback(HashSet<BtEventCallback> btEventCallbackSet, BluetoothDevice device, BasicError error) {
        super(btEventCallbackSet);
        this.mDevice = device;
        this.mError = error;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        // Here the error is required, not the device: a null device is still forwarded, so
        // listeners may receive one.
        if (mError == null) return;
        callback.onError(mDevice, mError);
    }
}
