/*
 * Delivers a Bluetooth adapter on/off state to each registered listener when run, reusing the base
 * class's loop over listeners.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;

public class AdapterCallback extends BaseCallback {
    private boolean isEnable;

    public AdapterCallback(HashSet<BtEventCallback> btEventCallbackSet, boolean isEnable) {
        super(btEventCallbackSet);
        this.isEnable = isEnable;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        callback.onAdapterStatus(isEnable);
    }
}
