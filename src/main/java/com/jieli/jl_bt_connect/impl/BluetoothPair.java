/*
 * Adds device pairing on top of scanning. A pair request becomes a PairTask queued on a
 * PairBtDeviceThread, which is started on first use and forgotten when it ends, so the next
 * request starts a new one. A receiver for ACTION_BOND_STATE_CHANGED reports every bond change
 * through onBondStatus and, on a final state, wakes the pair thread with that device. release,
 * called from finalize before the parent's, stops the thread and unregisters the receiver.
 */
package com.jieli.jl_bt_connect.impl;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.bean.PairTask;
import com.jieli.jl_bt_connect.callback.OnPairDeviceCallback;
import com.jieli.jl_bt_connect.callback.OnThreadStateListener;
import com.jieli.jl_bt_connect.tool.PairBtDeviceThread;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.ErrorCode;
import com.jieli.jl_bt_connect.util.JL_Log;

/**
 * 蓝牙配对。<br/>配对任务由PairBtDeviceThread执行, 系统的配对状态广播唤醒该线程
 */
public abstract class BluetoothPair extends BluetoothDiscovery {
    private PairBtDeviceThread mPairBtDeviceThread;
    private BondStateReceiver mBondStateReceiver;

    public BluetoothPair(Context context) {
        super(context);
        // This calls BluetoothPair's own private registerReceiver. Private methods are not
        // overridden, so BluetoothDiscovery's constructor has already registered its own receiver
        // as well.
        registerReceiver();
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * 是否已配对
     *
     * @param device 蓝牙设备
     * @return boolean
     */
    public boolean isPaired(BluetoothDevice device) {
        // Delegates to BluetoothUtil.isPaired.
        return BluetoothUtil.isPaired(device);
    }

    /**
     * 配对设备, 结果经callback返回(onResult在配对线程上)。
     * The pair thread is built on the calling thread, whose looper runs its timeout.
     *
     * @param device   蓝牙设备
     * @param callback 配对结果回调
     * @return 是否已加入配对任务
     */
    public boolean pairBtDevice(BluetoothDevice device, OnPairDeviceCallback callback) {
        if (null == mPairBtDeviceThread) {
            mPairBtDeviceThread = new PairBtDeviceThread(new OnThreadStateListener() {
                @Override
                public void onStart(long threadID, String threadName) {

                }

                @Override
                public void onEnd(long threadID, String threadName) {
                    // Clearing the field when the thread ends lets the next pairBtDevice call
                    // build and start a new thread.
                    mPairBtDeviceThread = null;
                }
            });
            mPairBtDeviceThread.start();
        }
        // The return value of addTask decides the result, and the thread handles the task later on
        // its own.
        boolean ret = mPairBtDeviceThread.addTask(new PairTask(PairTask.OP_PAIR, device, callback));
        if (!ret && null != callback) {
            // A task that is not queued is reported through both the return value and
            // callback.onError with ERR_ADD_PAIR_TASK.
            callback.onError(device, new BasicError(ErrorCode.ERR_ADD_PAIR_TASK, "add pair task failed."));
        }
        return ret;
    }

    private class BondStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || !BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) return;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (null == device) return;
            // Falls back to BluetoothDevice.ERROR when the broadcast carries no bond state, and
            // that value is passed on to onBondStatus.
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            JL_Log.i(tag, "onReceive: ACTION_BOND_STATE_CHANGED device : " + BluetoothUtil.printBtDeviceInfo(device) + ", bondState : " + bondState);
            onBondStatus(device, bondState);
            // BOND_BONDING is a step on the way; a final state ends the waiting pair task.
            if ((bondState == BluetoothDevice.BOND_BONDED || bondState == BluetoothDevice.BOND_NONE)
                    && null != mPairBtDeviceThread) {
                // The thread is woken with the device from the broadcast, after onBondStatus has
                // reported it.
                mPairBtDeviceThread.wakeup(device);
            }
        }
    }

    private void registerReceiver() {
        if (null == mBondStateReceiver) {
            mBondStateReceiver = new BondStateReceiver();
            mainContext.registerReceiver(mBondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
    }

    private void unregisterReceiver() {
        if (null != mBondStateReceiver) {
            mainContext.unregisterReceiver(mBondStateReceiver);
            mBondStateReceiver = null;
        }
    }

    private void release() {
        // Stops the pair thread and drops the reference before unregistering the bond receiver.
        if (null != mPairBtDeviceThread) {
            mPairBtDeviceThread.stopThread();
            mPairBtDeviceThread = null;
        }
        unregisterReceiver();
    }
}
