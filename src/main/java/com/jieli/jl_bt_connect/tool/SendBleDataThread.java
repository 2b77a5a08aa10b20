/*
 * A worker thread that sends BLE data tasks one at a time from a queue. For each task it splits
 * the data into packets of the device's MTU and writes them one by one through writeDataByBleSync.
 * After each packet it waits up to three seconds for wakeupSendThread to deliver a matching result
 * before writing the next. The packet being written and its result are shared between the two
 * threads under one lock. The task's final status is posted to its callback on the main looper.
 * start must come before tasks are accepted, and stopThread ends the loop and drops queued tasks.
 */
package com.jieli.jl_bt_connect.tool;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_connect.callback.OnThreadStateListener;
import com.jieli.jl_bt_connect.callback.OnWriteDataCallback;
import com.jieli.jl_bt_connect.impl.IBluetoothConnect;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.JL_Log;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 发送BLE数据的线程: 任务排队, 数据按设备的MTU分包, 每包写入后等待写结果再发下一包
 */
public class SendBleDataThread extends Thread {
    private static final String TAG = "SendBleDataThread";
    /**
     * The limit applies to each packet, so a task of n packets can take up to n times 3000 ms.
     */
    private static final long WRITE_TIMEOUT = 3000L;

    private final IBluetoothConnect mBtConnect;
    private final OnThreadStateListener mListener;
    private final LinkedBlockingQueue<BleSendTask> mTaskQueue = new LinkedBlockingQueue<>();
    /**
     * Callbacks are posted through this handler, so onBleResult always runs on the main thread.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by start and stopThread on caller threads and read by run and addSendTask, so
     * volatile keeps every thread up to date.
     */
    private volatile boolean isThreadRunning;
    /**
     * Guards the packet being written and its result. The result can arrive before the writer
     * waits (some stacks call onCharacteristicWrite inside writeCharacteristic), so it is recorded
     * here rather than only notified.
     */
    private final Object mLock = new Object();
    private BleSendTask mWritingTask;
    /**
     * Read only after isWriteDone has been set, so the -1 start value never reaches a result.
     */
    private int mWriteStatus = -1;
    private boolean isWriteDone;

    public SendBleDataThread(IBluetoothConnect btConnect, OnThreadStateListener listener) {
        super("SendBleDataThread");
        mBtConnect = btConnect;
        mListener = listener;
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts so the run loop enters and addSendTask accepts tasks from
        // this point on.
        isThreadRunning = true;
        super.start();
        if (mListener != null) {
            // onStart runs on the thread that called start, not on the new thread.
            mListener.onStart(getId(), getName());
        }
    }

    public synchronized void stopThread() {
        isThreadRunning = false;
        // The interrupt wakes a blocked take or wait with InterruptedException, which ends run
        // even when no task is pending.
        interrupt();
    }

    /**
     * @return false when the thread no longer runs, so the task was not queued
     */
    public boolean addSendTask(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, OnWriteDataCallback callback) {
        // The queue is unbounded, so offer does not refuse a task. The only rejection comes from
        // the running flag.
        return isThreadRunning && mTaskQueue.offer(new BleSendTask(device, serviceUuid, characteristicUuid, data, callback));
    }

    /**
     * 写结果到达: 唤醒等待该设备与通道结果的发送线程
     *
     * @param result 携带写结果状态的任务
     */
    public void wakeupSendThread(BleSendTask result) {
        if (result == null) return;
        synchronized (mLock) {
            // A result counts only if it matches the device and both UUIDs of the packet in
            // flight. Results for other channels, or results arriving when nothing is in flight,
            // are ignored.
            if (mWritingTask != null && BluetoothUtil.deviceEquals(mWritingTask.getDevice(), result.getDevice())
                    && Objects.equals(mWritingTask.getServiceUuid(), result.getServiceUuid())
                    && Objects.equals(mWritingTask.getCharacteristicUuid(), result.getCharacteristicUuid())) {
                mWriteStatus = result.getStatus();
                isWriteDone = true;
                mLock.notifyAll();
            }
        }
    }

    @Override
    public void run() {
        JL_Log.d(TAG, "SendBleDataThread is start.");
        try {
            while (isThreadRunning) {
                // Blocks until a task arrives. Tasks are handled strictly in the order they were
                // queued.
                BleSendTask task = mTaskQueue.take();
                int status = sendTask(task);
                notifyResult(task, status);
            }
        } catch (InterruptedException e) {
            JL_Log.d(TAG, "SendBleDataThread is interrupted.");
        }
        // Tasks still queued when the loop ends are discarded, and their callbacks are never
        // called.
        mTaskQueue.clear();
        JL_Log.d(TAG, "SendBleDataThread is end.");
        if (mListener != null) {
            // onEnd runs on this worker thread as its last step.
            mListener.onEnd(getId(), getName());
        }
    }

    /**
     * Writes the task's data in packets of the device's MTU; stops at the first packet that fails.
     *
     * @return GATT_SUCCESS, or the failing status (GATT_FAILURE when a write could not start or
     * its result did not come in time)
     */
    private int sendTask(BleSendTask task) throws InterruptedException {
        byte[] data = task.getData();
        // Null or empty data fails at once with GATT_FAILURE and nothing is written.
        if (data == null || data.length == 0) return BluetoothGatt.GATT_FAILURE;
        int mtu = mBtConnect.getBleMtu(task.getDevice());
        // Example: 50 bytes with an MTU of 20 give packets 0–20, 20–40 and 40–50, and the last is
        // shorter.
        for (int offset = 0; offset < data.length; offset += mtu) {
            byte[] packet = Arrays.copyOfRange(data, offset, Math.min(offset + mtu, data.length));
            synchronized (mLock) {
                // Marked before the write so a result delivered inside writeDataByBleSync is
                // already matched and recorded.
                mWritingTask = task;
                isWriteDone = false;
            }
            boolean ret = mBtConnect.writeDataByBleSync(task.getDevice(), task.getServiceUuid(), task.getCharacteristicUuid(), packet);
            int status = BluetoothGatt.GATT_FAILURE;
            synchronized (mLock) {
                if (ret) {
                    // The deadline is rechecked after each wake, so early or spurious wakeups do
                    // not extend the total wait past WRITE_TIMEOUT.
                    long deadline = System.currentTimeMillis() + WRITE_TIMEOUT;
                    long waitTime = WRITE_TIMEOUT;
                    while (!isWriteDone && waitTime > 0) {
                        mLock.wait(waitTime);
                        waitTime = deadline - System.currentTimeMillis();
                    }
                    // If the wait times out, status stays GATT_FAILURE. The same holds when the
                    // write could not start.
                    if (isWriteDone) status = mWriteStatus;
                }
                // Cleared after every packet so a late result for it is ignored rather than taken
                // for the next packet.
                mWritingTask = null;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                JL_Log.w(TAG, "write ble data failed, ret : " + ret + ", status : " + status);
                // The first failing packet ends the task, and the remaining packets are not sent.
                return status;
            }
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private void notifyResult(final BleSendTask task, final int status) {
        final OnWriteDataCallback callback = task.getCallback();
        if (callback == null) return;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback gets the task's whole data, not the last packet, together with the
                // final status.
                callback.onBleResult(task.getDevice(), task.getServiceUuid(), task.getCharacteristicUuid(), status, task.getData());
            }
        });
    }

    /**
     * 一个BLE发送任务, 也用于携带写结果(status)
     */
    public static class BleSendTask {
        private final BluetoothDevice mDevice;
        private final UUID mServiceUuid;
        private final UUID mCharacteristicUuid;
        private final byte[] mData;
        private final OnWriteDataCallback mCallback;
        /**
         * Not set for queued tasks. It is used when a task object carries a write result into
         * wakeupSendThread.
         */
        private int status;

        public BleSendTask(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, OnWriteDataCallback callback) {
            mDevice = device;
            mServiceUuid = serviceUuid;
            mCharacteristicUuid = characteristicUuid;
            mData = data;
            mCallback = callback;
        }

        public BluetoothDevice getDevice() {
            return mDevice;
        }

        public UUID getServiceUuid() {
            return mServiceUuid;
        }

        public UUID getCharacteristicUuid() {
            return mCharacteristicUuid;
        }

        public byte[] getData() {
            return mData;
        }

        public OnWriteDataCallback getCallback() {
            return mCallback;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
