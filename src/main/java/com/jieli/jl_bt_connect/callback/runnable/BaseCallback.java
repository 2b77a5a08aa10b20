/*
 * Base for runnables that send one event to a set of listeners: run walks a snapshot of the set
 * and hands each non-null listener to the subclass's onCallback.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;

public abstract class BaseCallback implements Runnable {
    private HashSet<BtEventCallback> mBtEventCallbackSet;

    public BaseCallback(HashSet<BtEventCallback> btEventCallbackSet) {
        this.mBtEventCallbackSet = btEventCallbackSet;
    }

    @Override
    public void run() {
        // With no listener set, the event is dropped.
        if (mBtEventCallbackSet == null) return;
        // Iterating over a copy lets listeners be added or removed during delivery without
        // breaking this loop.
        HashSet<BtEventCallback> hashSet = new HashSet<>(mBtEventCallbackSet);
        for (BtEventCallback callback : hashSet) {
            if (callback != null) {
                onCallback(callback);
            }
        }
    }

    /**
     * 处理回调
     *
     * @param callback 回调
     */
    public abstract void onCallback(BtEventCallback callback);
}
