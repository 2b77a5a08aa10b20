/*
 * Singleton that adapts the RCSP command layer to the app's shared Bluetooth connection. Sending
 * uses BLE when the device has a GATT and SPP on the configured RFCOMM UUID otherwise. Connection
 * changes, BLE notifications and MTU changes arrive through a listener registered on the shared
 * connection and are passed into the RCSP layer. Connection states are translated from Android
 * profile states to the layer's own codes, and a successful connection schedules closing the
 * advertising broadcast two seconds later on the main thread. release unregisters the listener and
 * clears the singleton.
 */
package com.example.jlbtconnect.tool.rcsp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.util.Constant;
import com.example.jlbtconnect.util.Debug;
import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_connect.callback.OnWriteDataCallback;
import com.jieli.jl_bt_connect.impl.BluetoothConnect;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_rcsp.impl.BtRcspOpImpl;
import com.jieli.jl_common_lib.util.ContextUtil;

import java.util.UUID;

/**
 * rcsp蓝牙接口
 */
public class BtRcspManager extends BtRcspOpImpl {

    private static final String TAG = "BtRcspManager";
    /**
     * Main-thread handler, used only for the delayed advertising close after a connection.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so the double-checked lock in getInstance does not hand out a partly constructed
     * instance.
     */
    private static volatile BtRcspManager instance = null;
    private BluetoothConnect mBtConnectHelper;

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the locked recheck
     * stops two threads from each creating an instance. After release nulls the field, the next
     * call builds a new manager, which registers a fresh listener.
     */
    public static BtRcspManager getInstance() {
        if (instance == null) {
            synchronized (BtRcspManager.class) {
                if (instance == null) {
                    instance = new BtRcspManager(ContextUtil.getMainContext());
                }
            }
        }
        return instance;
    }

    private BtRcspManager(Context context) {
        super(context);
        getBtConnectHelper().registerBtEventCallback(mBtEventCallback);
    }

    /**
     * Lazily fetches the shared connection; it is public, so callers get the same object this
     * manager sends through.
     */
    public BluetoothConnect getBtConnectHelper() {
        if (null == mBtConnectHelper) {
            mBtConnectHelper = BluetoothManager.getInstance().getBtConnect();
        }
        return mBtConnectHelper;
    }

    private void destroyBtConnectHelper() {
        if (null != mBtConnectHelper) {
            mBtConnectHelper.unregisterBtEventCallback(mBtEventCallback);
            mBtConnectHelper = null;
        }
    }

    /**
     * Clearing instance lets getInstance create a new manager after release.
     */
    @Override
    public void release() {
        super.release();
        destroyBtConnectHelper();
        instance = null;
    }

    /**
     * BLE write results are only logged; SPP results are ignored.
     */
    private final OnWriteDataCallback mOnWriteDataCallback = new OnWriteDataCallback() {
        @Override
        public void onBleResult(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, int status, byte[] value) {
            Debug.d(TAG, "onBleResult >> device : " + BluetoothUtil.printBtDeviceInfo(device)
                    + ", serviceUUID : " + serviceUuid
                    + ", characteristicUUID : " + characteristicsUuid
                    + ", result : " + status);
        }

        @Override
        public void onSppResult(BluetoothDevice device, UUID sppUuid, int status, byte[] value) {
        }
    };

    @Override
    public BluetoothDevice getConnectedDevice() {
        return getBtConnectHelper().getConnectedDevice();
    }

    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        return getBtConnectHelper().getConnectedBleGatt(getConnectedDevice());
    }

    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        boolean ret;
        // A BLE write is queued and true is returned at once; an SPP write is synchronous and its
        // own result is returned.
        if (getBtConnectHelper().getConnectedBleGatt(device) != null) {
            getBtConnectHelper().writeDataByBleAsync(device, Constant.UUID_SERVICE, Constant.UUID_WRITE, data, mOnWriteDataCallback);
            ret = true;
        } else {
            ret = getBtConnectHelper().writeDataBySppSync(device, getBtConnectHelper().getConfiguration().getRfCommUUID(), data);
        }
        return ret;
    }

    private BtEventCallback mBtEventCallback = new BtEventCallback() {

        @Override
        public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {
            super.onBtDeviceConnectStatus(device, status);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // The raw status is an Android profile state and is translated before it reaches the
            // RCSP layer.
            callbackBtDeviceConnection(device, changeConnectStatus(status));
        }

        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data) {
            super.onBleDataNotification(device, serviceUuid, characteristicsUuid, data);
            // Every BLE notification is forwarded, whatever its service or characteristic UUID.
            callbackReceiveDeviceData(device, data);
        }

        @Override
        public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
            super.onBleDataBlockChanged(device, block, status);
            callbackMtuChanged(device, block, status);
        }

        @Override
        public void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) {
            super.onConnectionUpdated(device, interval, latency, timeout, status);

        }
    };

    /**
     * Maps profile states to the codes passed to callbackBtDeviceConnection: STATE_DISCONNECTED
     * gives 0, STATE_CONNECTING gives 3 and STATE_CONNECTED gives 1. Any other state, such as
     * STATE_DISCONNECTING, matches no case and keeps the initial 0, so it is reported as
     * disconnected.
     */
    private int changeConnectStatus(int status) {
        int result = 0;
        switch (status) {
            case BluetoothProfile.STATE_DISCONNECTED:
                result = 0;
                break;
            case BluetoothProfile.STATE_CONNECTING:
                result = 3;
                break;
            case BluetoothProfile.STATE_CONNECTED:
                result = 1;
                // Each connected report schedules closeAdvBroadcast 2000 ms later on the main
                // thread; the post is not cancelled if the device disconnects first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeAdvBroadcast(null);
                    }
                }, 2000);
                break;
        }
        return result;
    }
}
