/*
 * Runs Bluetooth bond (pair) and remove-bond (un-pair) requests one at a time on a worker thread.
 * addTask queues a PairTask and wakes the idle worker. run peeks the head and calls
 * BluetoothUtil.createBond or removeBond. If the call was accepted, run waits on the queue monitor
 * until wakeup is called for that device, the handler's timeout fires or stopThread runs, then
 * reports the device's bond state and polls the task. The worker holds the queue's monitor for its
 * whole life except inside its waits, and addTask, wakeup and stopThread take it to signal.
 */
package com.jieli.jl_bt_connect.tool;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.bean.PairTask;
import com.jieli.jl_bt_connect.callback.OnThreadStateListener;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.ErrorCode;
import com.jieli.jl_bt_connect.util.JL_Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 配对或取消配对线程
 */
public class PairBtDeviceThread extends Thread {
    private static String TAG = "BluetoothPair";
    private volatile boolean isThreadRunning;
    /**
     * Set just before the idle wait for a task; cleared when a task is taken or when addTask wakes
     * the worker.
     */
    private volatile boolean isWaiting;
    /**
     * Task being run, which is also the queue's head; null while idle or after stopThread.
     */
    private PairTask mPairTask;
    /**
     * True while the worker waits for the bond result of an accepted request; addTask then does
     * not notify, so a new task cannot cut that wait short.
     */
    private volatile boolean isWaitingForResult;
    private final LinkedBlockingQueue<PairTask> mPairTaskQueue = new LinkedBlockingQueue<>();

    private static final int OP_PAIR_DEVICE = PairTask.OP_PAIR;
    private static final long PAIR_DEVICE_TIMEOUT = 30000L;
    private static final int ERROR_CODE_BT_DEVICE_IS_EMPTY = ErrorCode.ERR_INVALID_ARGS;
    private static final int ERROR_CODE_BT_CREATE_BOND_OR_REMOVE_BOND_METHOD_FAILED = ErrorCode.ERR_INVOKE_METHOD;
    private static final int ERROR_CODE_BT_PAIR_TIMEOUT = ErrorCode.ERR_PAIR_TIMEOUT;
    private static final int ERROR_CODE_BT_UN_PAIR_TIMEOUT = ErrorCode.ERR_UNPAIR_TIMEOUT;

    private static final int MSG_PAIR_TASK_TIMEOUT = 32083;
    /**
     * Bound to the Looper of the thread that constructs this object, so the timeout runs on that
     * thread, not the worker. On timeout the task's callback gets a pair or un-pair timeout error,
     * and wakeup then releases the worker. The worker also sends onResult with the bond state it
     * reads, so a timed-out task yields onError followed by onResult.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (MSG_PAIR_TASK_TIMEOUT == msg.what) {
                BluetoothDevice device = null;
                if (mPairTask != null) {
                    device = mPairTask.getDevice();
                    if (mPairTask.getCallback() != null) {
                        if (mPairTask.getOp() == OP_PAIR_DEVICE) {
                            //配对超时
                            mPairTask.getCallback().onError(device, new BasicError(ERROR_CODE_BT_PAIR_TIMEOUT, "Pairing device timeout."));
                        } else {
                            //取消配对超时
                            mPairTask.getCallback().onError(device, new BasicError(ERROR_CODE_BT_UN_PAIR_TIMEOUT, "Un-pairing device timeout."));
                        }
                    }
                }
                wakeup(device);
            }
            return false;
        }
    });

    private OnThreadStateListener mListener;

    public PairBtDeviceThread(OnThreadStateListener listener) {
        super("PairBtDeviceThread");
        this.mListener = listener;
    }

    public boolean isThreadRunning() {
        return isThreadRunning;
    }

    public PairTask getPairTask() {
        return mPairTask;
    }

    /**
     * Returns false for a null task or an interrupted put; the queue is unbounded, so put does not
     * otherwise block.
     */
    public boolean addTask(PairTask task) {
        boolean ret = false;
        if (task != null) {
            try {
                mPairTaskQueue.put(task);
                ret = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
                ret = false;
            }
        }
        // Checked under the queue monitor, which the worker holds from its empty check until it
        // waits, so a task put in between is not missed.
        synchronized (mPairTaskQueue) {
            if (ret && isWaiting && !isWaitingForResult) {
                isWaiting = false;
                mPairTaskQueue.notify();
            }
        }
        return ret;
    }

    /**
     * A non-null device that is not the current task's device is ignored, so bond events for other
     * devices do not end the wait; null wakes regardless. During a result wait isWaiting is false,
     * so the worker is woken by notify.
     */
    public void wakeup(BluetoothDevice device) {
        if (device != null && (mPairTask == null || !BluetoothUtil.deviceEquals(mPairTask.getDevice(), device))) {
            return;
        }
        synchronized (mPairTaskQueue) {
            if (isWaitingForResult) {
                if (isWaiting) {
                    mPairTaskQueue.notifyAll();
                } else {
                    mPairTaskQueue.notify();
                }
            } else {
                if (isWaiting) {
                    mPairTaskQueue.notify();
                }
            }
        }
    }

    /**
     * Clears the run flag before waking the worker, so the loop exits on its next check instead of
     * starting another task. The task is cleared under the queue monitor, which the worker holds
     * while it uses the task and lets go only in its waits.
     */
    public synchronized void stopThread() {
        isThreadRunning = false;
        synchronized (mPairTaskQueue) {
            mPairTask = null;
        }
        wakeup(null);
    }

    @Override
    public synchronized void start() {
        // The flag is set before super.start so the loop condition in run is already true when the
        // worker begins.
        isThreadRunning = true;
        super.start();
        if (mListener != null) {
            mListener.onStart(getId(), getName());
        }
    }

    @Override
    public void run() {
        Log.i(TAG, "PairBtDeviceThread start..");
        synchronized (mPairTaskQueue) {
            while (isThreadRunning) {
                // Each pass starts from a clean state; these are set again only when a task is
                // taken.
                isWaitingForResult = false;
                mPairTask = null;
                if (mPairTaskQueue.isEmpty()) {
                    isWaiting = true;
                    try {
                        mPairTaskQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After a wake with no task run, the poll below is skipped so nothing is
                    // removed from the queue.
                    continue;
                } else {
                    isWaiting = false;
                    // peek leaves the task at the head; the poll at the end of this pass removes
                    // it whether it succeeded, failed or timed out.
                    mPairTask = mPairTaskQueue.peek();
                    if (mPairTask != null) {
                        boolean ret;
                        if (mPairTask.getOp() == OP_PAIR_DEVICE) {
                            ret = BluetoothUtil.createBond(mPairTask.getDevice());
                        } else {
                            ret = BluetoothUtil.removeBond(mPairTask.getDevice());
                        }
                        JL_Log.d(TAG, "-PairBtDeviceThread- do task ret : " + ret);
                        // A refused call is reported at once with no wait: a null device gives the
                        // invalid-arguments code, anything else the method-failure code.
                        if (!ret) {
                            if (mPairTask.getCallback() != null) {
                                if (mPairTask.getDevice() == null) {
                                    mPairTask.getCallback().onError(mPairTask.getDevice(), new BasicError(ERROR_CODE_BT_DEVICE_IS_EMPTY, "bluetooth device must not be empty.."));
                                } else {
                                    mPairTask.getCallback().onError(mPairTask.getDevice(), new BasicError(ERROR_CODE_BT_CREATE_BOND_OR_REMOVE_BOND_METHOD_FAILED, "pair or un-pair method use failed."));
                                }
                            }
                        } else {
                            isWaitingForResult = true;
                            // The handler timer's 30000 ms limit gives the user callback a timeout
                            // error even if the system never sends a bond event, and wakes this
                            // wait. The wait's own limit is twice that, so it cannot end first and
                            // remove the timer's message before the handler runs it.
                            mHandler.removeMessages(MSG_PAIR_TASK_TIMEOUT);
                            mHandler.sendEmptyMessageDelayed(MSG_PAIR_TASK_TIMEOUT, PAIR_DEVICE_TIMEOUT);
                            JL_Log.d(TAG, "-PairBtDeviceThread- wait for system callback");
                            try {
                                mPairTaskQueue.wait(2 * PAIR_DEVICE_TIMEOUT);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            JL_Log.i(TAG, "-PairBtDeviceThread- system callback, notify and poll ...");
                            mHandler.removeMessages(MSG_PAIR_TASK_TIMEOUT);
                            // stopThread nulls mPairTask, so a stopped wait reports nothing;
                            // otherwise the bond state read now is reported, whatever woke the
                            // wait.
                            if (mPairTask != null && mPairTask.getCallback() != null && mPairTask.getDevice() != null) {
                                mPairTask.getCallback().onResult(mPairTask.getDevice(), mPairTask.getDevice().getBondState());
                            }
                        }
                    }
                }
                mPairTaskQueue.poll();
            }
            // Reached only after stopThread clears the run flag; tasks still queued are dropped
            // without any callback.
            mPairTaskQueue.clear();
            isWaitingForResult = false;
            isWaiting = false;
            isThreadRunning = false;
            mPairTask = null;
            Log.i(TAG, "PairBtDeviceThread exit..");
            if (mListener != null) {
                mListener.onEnd(getId(), getName());
            }
        }
    }
}
