/*
 * Opens an RFCOMM (SPP) client socket to one Bluetooth device for one service UUID on its own
 * thread and reports the outcome once. run creates the socket, publishes it to the field under the
 * object lock, blocks in connect(), and then calls onSuccess with the socket or onFailure. The
 * state listener brackets the thread with onStart and onEnd. stopThread may be called from another
 * thread at any time and ends the attempt by closing the published socket.
 */
package com.jieli.jl_bt_connect.tool;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.jieli.jl_bt_connect.callback.OnThreadStateListener;
import com.jieli.jl_bt_connect.util.JL_Log;

import java.io.IOException;
import java.util.UUID;

/**
 * 连接SPP线程
 */
public class ConnectSppThread extends Thread {
    private BluetoothDevice mDevice;
    private UUID mUUID;
    private BluetoothSocket socket = null;
    private OnSppConnectionCallback mCallback;
    private OnThreadStateListener mListener;

    public interface OnSppConnectionCallback {
        void onSuccess(BluetoothDevice device, UUID uuid, BluetoothSocket socket);

        void onFailure(BluetoothDevice device, UUID uuid);
    }

    private static final String TAG = "BluetoothSppConnect";
    private static final int SPP_STATUS_DISCONNECT = 0;
    private static final int SPP_STATUS_CONNECT = 2;
    /**
     * Longest time, in milliseconds, that run keeps checking isConnected after connect() returns.
     */
    private static final int WAIT_TIMEOUT = 3000;

    public ConnectSppThread(BluetoothDevice device, UUID uuid, OnSppConnectionCallback callback, OnThreadStateListener listener) {
        super("ConnectSppThread");
        this.mDevice = device;
        this.mUUID = uuid;
        this.mCallback = callback;
        this.mListener = listener;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public UUID getUUID() {
        return mUUID;
    }

    @Override
    public synchronized void start() {
        super.start();
        if (mListener != null) {
            mListener.onStart(getId(), getName());
        }
    }

    /**
     * Closing the socket makes a blocking connect() throw, which is the route out of run();
     * interrupt() alone does not unblock connect(). A stop before run() has its socket is seen
     * there through the interrupt.
     */
    public synchronized void stopThread() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
        interrupt();
    }

    @Override
    public void run() {
        JL_Log.i(TAG, "Connecting spp thread is start.");
        // With a null device or UUID the thread ends at once, and neither callback nor onEnd is
        // called.
        if (null != mDevice && null != mUUID) {
            int status = SPP_STATUS_DISCONNECT;
            // run() keeps its own reference, which stopThread cannot clear under it.
            BluetoothSocket socket = null;
            try {
                socket = mDevice.createRfcommSocketToServiceRecord(mUUID);
                // Published under the lock stopThread takes, so a stop that came first closes the
                // socket here and connect() fails at once.
                synchronized (this) {
                    this.socket = socket;
                    if (isInterrupted()) socket.close();
                }
                socket.connect();
                JL_Log.d(TAG, "spp connect ret : " + socket.isConnected());
                // count tracks elapsed milliseconds in 10 ms steps, so the loop gives up after 300
                // sleeps, when it reaches 3000.
                int count = 0;
                while (!socket.isConnected()) {
                    try {
                        Thread.sleep(10);
                        count += 10;
                        if (count >= WAIT_TIMEOUT) break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                status = socket.isConnected() ? SPP_STATUS_CONNECT : SPP_STATUS_DISCONNECT;
                JL_Log.i(TAG, "spp connect status : " + status);
            } catch (IOException e) {
                e.printStackTrace();
                JL_Log.w(TAG, "Connecting spp thread occurs an exception :" + e.getMessage());
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (mCallback != null) {
                if (status == SPP_STATUS_CONNECT) {
                    // On success the socket is handed to the callback still open; the field still
                    // holds it, so a later stopThread closes it too.
                    mCallback.onSuccess(mDevice, mUUID, socket);
                } else {
                    mCallback.onFailure(mDevice, mUUID);
                }
            }
            if (mListener != null) {
                mListener.onEnd(getId(), getName());
            }
            JL_Log.i(TAG, "Connecting spp thread is end.");
        }
    }
}
