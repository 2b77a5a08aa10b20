/*
 * Reads incoming data from a connected SPP socket on its own thread and passes each chunk to a
 * callback. run reads into a 4096-byte buffer until stopThread clears the run flag, the socket
 * reports disconnected, or a read throws. It then always reports a receive-over error and the
 * listener's onEnd. start must be used so the flag is set before run begins.
 */
package com.jieli.jl_bt_connect.tool;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.callback.OnThreadStateListener;
import com.jieli.jl_bt_connect.util.ErrorCode;
import com.jieli.jl_bt_connect.util.JL_Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 接收SPP数据的线程
 */
public class ReceiveSppDataThread extends Thread {
    private static final String TAG = "BluetoothSppConnect";
    private static final int ERROR_CODE_SPP_IS_EXCEPTION = ErrorCode.ERR_SPP_IO_EXCEPTION;
    private static final int ERROR_CODE_SPP_OVER = ErrorCode.ERR_SPP_RECEIVE_OVER;

    private BluetoothSocket mSocket;
    private UUID mUUID;
    private OnSppDataCallback mCallback;
    private OnThreadStateListener mListener;
    /**
     * Set by start and cleared by stopThread; the loop checks it only before each read, so a read
     * already blocked goes on until data arrives or the stream fails.
     */
    private volatile boolean isThreadRunning;

    public ReceiveSppDataThread(BluetoothSocket socket, UUID uuid, OnSppDataCallback callback, OnThreadStateListener listener) {
        super("ReceiveSppDataThread");
        this.mSocket = socket;
        this.mUUID = uuid;
        this.mCallback = callback;
        this.mListener = listener;
    }

    @Override
    public synchronized void start() {
        isThreadRunning = true;
        super.start();
        if (mListener != null) {
            mListener.onStart(getId(), getName());
        }
    }

    public synchronized void stopThread() {
        isThreadRunning = false;
    }

    @Override
    public void run() {
        JL_Log.d(TAG, "ReceiveSppDataThread is start.");
        InputStream is = null;
        BluetoothDevice bt_device = null;
        if (mSocket != null) {
            try {
                is = mSocket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bt_device = mSocket.getRemoteDevice();
            byte[] buffer = new byte[4096];
            int readLength;
            while (isThreadRunning && mSocket.isConnected() && is != null) {
                try {
                    readLength = is.read(buffer);
                    // Only positive read counts produce a callback.
                    if (readLength > 0) {
                        // The shared buffer is reused on every read, so each callback gets its own
                        // copy of exactly readLength bytes.
                        byte[] receiveData = new byte[readLength];
                        System.arraycopy(buffer, 0, receiveData, 0, receiveData.length);
                        if (mCallback != null) {
                            mCallback.onReceiveData(bt_device, mUUID, receiveData);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onError(bt_device, mUUID, new BasicError(ERROR_CODE_SPP_IS_EXCEPTION, "spp socket occurs an exception : " + e.getMessage()));
                    }
                    break;
                }
            }
        }
        JL_Log.d(TAG, "ReceiveSppDataThread is end.");
        // The thread drops its socket reference but does not close the socket; bt_device is null
        // here when no socket was given.
        mSocket = null;
        if (mCallback != null) {
            mCallback.onError(bt_device, mUUID, new BasicError(ERROR_CODE_SPP_OVER, "receive spp data thread is over."));
        }
        if (mListener != null) {
            mListener.onEnd(getId(), getName());
        }
    }

    public interface OnSppDataCallback {
        void onReceiveData(BluetoothDevice device, UUID uuid, byte[] data);

        void onError(BluetoothDevice device, UUID uuid, BasicError error);
    }
}
