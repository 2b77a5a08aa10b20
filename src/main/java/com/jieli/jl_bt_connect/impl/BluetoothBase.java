/*
 * Shared base for Bluetooth connection classes: it holds the context, a handler on the main
 * looper, the default adapter, the connect configuration and the BLE and EDR devices being
 * connected. The constructor registers a receiver for adapter on/off broadcasts, and finalize
 * unregisters it. Subclasses report connection, discovery and data events through the protected
 * on* methods. Each method wraps the registered callback set and the event arguments in a runnable
 * and posts it to mainHandler, so listeners run on the main thread in posting order.
 */
package com.jieli.jl_bt_connect.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;

import com.jieli.jl_bt_connect.bean.BleScanMessage;
import com.jieli.jl_bt_connect.bean.BtConnectConfigure;
import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_connect.callback.runnable.AdapterCallback;
import com.jieli.jl_bt_connect.callback.runnable.BleConnectionChangeCallback;
import com.jieli.jl_bt_connect.callback.runnable.BleDataCallback;
import com.jieli.jl_bt_connect.callback.runnable.BleMtuChangeCallback;
import com.jieli.jl_bt_connect.callback.runnable.BleNotificationStatusCallback;
import com.jieli.jl_bt_connect.callback.runnable.BleServiceDiscoveryCallback;
import com.jieli.jl_bt_connect.callback.runnable.BleWriteDataCallback;
import com.jieli.jl_bt_connect.callback.runnable.ConnectCallback;
import com.jieli.jl_bt_connect.callback.runnable.DeviceUUIDCallback;
import com.jieli.jl_bt_connect.callback.runnable.DiscoveryCallback;
import com.jieli.jl_bt_connect.callback.runnable.SppDataCallback;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.CommonUtil;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙基础类。<br/>蓝牙广播注册、蓝牙开启与关闭功能
 */
public abstract class BluetoothBase implements IBluetoothConnect {
    /**
     * Holds the simple name of the concrete subclass, because getClass() is evaluated on the
     * runtime type, not on BluetoothBase.
     */
    protected String tag;
    protected Context mainContext;
    /**
     * Bound to the context's main looper, and every event dispatch in this class posts through it.
     */
    protected Handler mainHandler;
    /**
     * BluetoothAdapter.getDefaultAdapter() returns null on hardware without Bluetooth, which is
     * why the receiver checks it before reading the state.
     */
    protected BluetoothAdapter mBluetoothAdapter;
    protected BtConnectConfigure mConnectConfigure;
    private BaseBtAdapterReceiver mAdapterReceiver;
    /**
     * Created lazily on the first successful registration and null until then. The set itself, not
     * a snapshot, is handed to every posted runnable.
     */
    private HashSet<BtEventCallback> mBtEventCallbackSet;
    /**
     * The two connecting-device fields are volatile, so a value written on one thread is seen by
     * readers on others.
     */
    private volatile BluetoothDevice mConnectingBleDevice;
    private volatile BluetoothDevice mConnectingEdrDevice;

    protected void setConnectConfigure(BtConnectConfigure configure) {
        this.mConnectConfigure = configure;
    }

    protected void setConnectingBleDevice(BluetoothDevice bleDevice) {
        this.mConnectingBleDevice = bleDevice;
    }

    protected BluetoothDevice getConnectingBleDevice() {
        return this.mConnectingBleDevice;
    }

    protected void setConnectingEdrDevice(BluetoothDevice edrDevice) {
        this.mConnectingEdrDevice = edrDevice;
    }

    protected BluetoothDevice getConnectingEdrDevice() {
        return this.mConnectingEdrDevice;
    }

    /**
     * The order matters: the context must be checked before its main looper is used for the
     * handler, and the receiver is registered last because registerReceiver needs mainContext.
     */
    public BluetoothBase(Context context) {
        this.tag = this.getClass().getSimpleName();
        this.mainContext = CommonUtil.checkNotNull(context);
        this.mainHandler = new Handler(mainContext.getMainLooper());
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        setConnectConfigure(BtConnectConfigure.createDefault());
        registerReceiver();
    }

    /**
     * Drops the adapter receiver registration when the instance is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        unregisterReceiver();
        super.finalize();
        System.gc();
    }

    @Override
    public void configure(BtConnectConfigure configure) {
        // A null argument installs a fresh default configuration, so configure(null) resets the
        // settings instead of leaving the field null.
        setConnectConfigure(null == configure ? BtConnectConfigure.createDefault() : configure);
    }

    @Override
    public BtConnectConfigure getConfiguration() {
        return mConnectConfigure;
    }

    @Override
    public boolean registerBtEventCallback(BtEventCallback callback) {
        boolean ret = false;
        if(null != callback){
            if(null == mBtEventCallbackSet) mBtEventCallbackSet = new HashSet<>();
            ret = mBtEventCallbackSet.add(callback);
        }
        return ret;
    }

    @Override
    public boolean unregisterBtEventCallback(BtEventCallback callback) {
        // Returns false for a null callback, for a set that was never created, or for a callback
        // that is not registered.
        return null != callback && null != mBtEventCallbackSet && mBtEventCallbackSet.remove(callback);
    }

    @Override
    public boolean isBluetoothEnable() {
        return BluetoothUtil.isBluetoothEnable();
    }

    @Override
    public boolean openBluetooth() {
        return BluetoothUtil.enableBluetooth();
    }

    @Override
    public boolean closeBluetooth() {
        return BluetoothUtil.disableBluetooth();
    }

    /**
     * Posted from the receiver: enable is true for STATE_ON and false for STATE_OFF.
     */
    protected void onAdapterStatus(boolean enable) {
        mainHandler.post(new AdapterCallback(mBtEventCallbackSet, enable));
    }

    protected void onDiscoveryStatus(int transport, boolean enable) {
        // The integer after the callback set selects which event the runnable dispatches. Here
        // FUNC_STATUS carries transport and enable state, and the device and scan message are null.
        mainHandler.post(new DiscoveryCallback(mBtEventCallbackSet, DiscoveryCallback.FUNC_STATUS,
                transport, enable, null, null));
    }

    protected void onDiscovery(BluetoothDevice device) {
        // FUNC_FOUND reports a found device without scan data. Transport is -1 and enable is false
        // because they are unused for this type.
        mainHandler.post(new DiscoveryCallback(mBtEventCallbackSet, DiscoveryCallback.FUNC_FOUND,
                -1, false, device, null));
    }

    protected void onDiscovery(BluetoothDevice device, BleScanMessage scanMessage) {
        // FUNC_FOUND_NEW is the same as FUNC_FOUND but also carries the parsed BLE scan message.
        mainHandler.post(new DiscoveryCallback(mBtEventCallbackSet, DiscoveryCallback.FUNC_FOUND_NEW,
                -1, false, device, scanMessage));
    }

    /**
     * Forwards the UUIDs reported for a device to listeners, unchanged, on the main thread.
     */
    protected void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
        mainHandler.post(new DeviceUUIDCallback(mBtEventCallbackSet, device, uuids));
    }

    protected void onBondStatus(BluetoothDevice device, int status) {
        // ConnectCallback types separate bond, A2DP, HFP, SPP, BLE, generic connection and overall
        // device status. Changing a type here changes which listener method receives the event.
        mainHandler.post(new ConnectCallback(mBtEventCallbackSet, ConnectCallback.TYPE_BOND,
                device, status));
    }

    protected void onA2dpStatus(BluetoothDevice device, int status) {
        mainHandler.post(new ConnectCallback(mBtEventCallbackSet, ConnectCallback.TYPE_A2DP,
                device, status));
    }

    protected void onHfpStatus(BluetoothDevice device, int status) {
        mainHandler.post(new ConnectCallback(mBtEventCallbackSet, ConnectCallback.TYPE_HFP,
                device, status));
    }

    protected void onSppStatus(BluetoothDevice device, UUID uuid, int status) {
        mainHandler.post(new ConnectCallback(mBtEventCallbackSet, ConnectCallback.TYPE_SPP,
                device, uuid, status));
    }

    protected void onBleConnection(BluetoothDevice device, int status) {
        mainHandler.post(new ConnectCallback(mBtEventCallbackSet, ConnectCallback.TYPE_BLE,
                device, status));
    }

    /**
     * Unlike its sibling dispatchers this one is public. It reports the overall device status
     * (TYPE_DEVICE) rather than a single profile.
     */
    public void onConnection(BluetoothDevice device, int status) {
        mainHandler.post(new ConnectCallback(mBtEventCallbackSet, ConnectCallback.TYPE_DEVICE,
                device, status));
    }

    /**
     * Reports the link-level status under TYPE_ACL, separate from the profile-specific types
     * above.
     */
    protected void onBtDeviceConnectStatus(BluetoothDevice device, int status) {
        mainHandler.post(new ConnectCallback(mBtEventCallbackSet, ConnectCallback.TYPE_ACL,
                device, status));
    }

    /**
     * The payload array is passed to the runnable as received, without being copied here.
     */
    protected void onSppDataNotification(BluetoothDevice device, UUID uuid, byte[] data) {
        mainHandler.post(new SppDataCallback(mBtEventCallbackSet, device, uuid, data));
    }

    protected void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices) {
        mainHandler.post(new BleServiceDiscoveryCallback(mBtEventCallbackSet, device, status, gattServices));
    }

    protected void onBleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean isEnabled) {
        mainHandler.post(new BleNotificationStatusCallback(mBtEventCallbackSet, device, serviceUUID, characteristicUUID, isEnabled));
    }

    /**
     * The block value and the status go to the MTU-change runnable, so listeners learn the
     * negotiated data block size.
     */
    protected void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
        mainHandler.post(new BleMtuChangeCallback(mBtEventCallbackSet, device, block, status));
    }

    protected void onBleDataNotification(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        mainHandler.post(new BleDataCallback(mBtEventCallbackSet, device, serviceUUID, characteristicUUID, data));
    }

    protected void onBleWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status) {
        mainHandler.post(new BleWriteDataCallback(mBtEventCallbackSet, device, serviceUUID, characteristicUUID, data, status));
    }

    /**
     * Interval, latency and timeout are forwarded together with the status, unchanged.
     */
    protected void onBleConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) {
        mainHandler.post(new BleConnectionChangeCallback(mBtEventCallbackSet, device, interval, latency, timeout, status));
    }

    /**
     * Inner class, so it reads the outer mBluetoothAdapter and calls the outer onAdapterStatus
     * directly.
     */
    private class BaseBtAdapterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored. Only ACTION_STATE_CHANGED is handled, matching the single
            // action in the filter.
            if (null == intent) return;
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields -1, and the code then falls back to the adapter's current
                // state. For example, -1 with an adapter reporting STATE_ON still posts
                // onAdapterStatus(true).
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (null != mBluetoothAdapter && state == -1) {
                    state = mBluetoothAdapter.getState();
                }
                // Transitional states such as STATE_TURNING_ON and STATE_TURNING_OFF match neither
                // branch, so listeners hear only the final on or off state.
                if (state == BluetoothAdapter.STATE_OFF) {
                    onAdapterStatus(false);
                } else if (state == BluetoothAdapter.STATE_ON) {
                    onAdapterStatus(true);
                }
            }
        }
    }

    private void registerReceiver() {
        // The null guard stops a second registration of the same receiver if this method is called
        // again.
        if (null == mAdapterReceiver) {
            mAdapterReceiver = new BaseBtAdapterReceiver();
            IntentFilter adapterFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mainContext.registerReceiver(mAdapterReceiver, adapterFilter);
        }
    }

    private void unregisterReceiver() {
        // Clearing the field after unregistering makes a repeated call a no-op; unregistering a
        // receiver that is not registered would throw IllegalArgumentException.
        if (null != mAdapterReceiver) {
            mainContext.unregisterReceiver(mAdapterReceiver);
            mAdapterReceiver = null;
        }
    }

    private void release(){

    }
}
