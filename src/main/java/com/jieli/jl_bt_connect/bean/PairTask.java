/*
 * Bundles one queued pairing request: an operation code (OP_PAIR = 0 or OP_CANCEL_PAIR = 1), the
 * target device and the callback that receives its result. The constructor fills all three through
 * the setters.
 */
package com.jieli.jl_bt_connect.bean;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.callback.OnPairDeviceCallback;

public class PairTask {
    public static final int OP_PAIR = 0;
    public static final int OP_CANCEL_PAIR = 1;

    /**
     * This holds the op code as given; no check limits it to the two constants above.
     */
    private int op;
    private BluetoothDevice mDevice;
    private OnPairDeviceCallback mCallback;

    public PairTask(int op, BluetoothDevice mDevice, OnPairDeviceCallback callback) {
        setOp(op);
        setDevice(mDevice);
        setCallback(callback);
    }

    public int getOp() {
        return op;
    }

    public PairTask setOp(int op) {
        this.op = op;
        return this;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public PairTask setDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
        return this;
    }

    public OnPairDeviceCallback getCallback() {
        return mCallback;
    }

    /**
     * Unlike the other setters, this one returns void, so it cannot end a setter chain.
     */
    public void setCallback(OnPairDeviceCallback callback) {
        mCallback = callback;
    }

    @Override
    public String toString() {
        return "PairTask{" +
                "op=" + op +
                ", mDevice=" + mDevice +
                ", mCallback=" + mCallback +
                '}';
    }
}
