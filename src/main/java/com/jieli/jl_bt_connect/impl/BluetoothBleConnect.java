/*
 * Manages BLE GATT links on top of the SPP connection base class. connectBle runs one connection
 * attempt at a time, optionally pairing first, starts a main-thread timeout and routes GATT events
 * into mGattCallback. When a link comes up, its gatt is tracked, service discovery starts, a
 * shared send thread starts and a default MTU is stored. On disconnect the gatt is closed and, for
 * status 133 early enough in the timeout window, reopened up to twice. Every status change passes
 * through notifyBleConnectionStatus, which calls the onBleConnection hook, posts to the per-device
 * callback on the main looper and clears connecting state, MTU and callback as the status
 * requires.
 */
package com.jieli.jl_bt_connect.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.callback.OnBtConnectCallback;
import com.jieli.jl_bt_connect.callback.OnPairDeviceCallback;
import com.jieli.jl_bt_connect.callback.OnThreadStateListener;
import com.jieli.jl_bt_connect.callback.OnWriteDataCallback;
import com.jieli.jl_bt_connect.tool.SendBleDataThread;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.CHexConverter;
import com.jieli.jl_bt_connect.util.ErrorCode;
import com.jieli.jl_bt_connect.util.JL_Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class BluetoothBleConnect extends BluetoothSppConnect {

    /**
     * Gatt objects of links that reached STATE_CONNECTED, at most one per device
     * (addConnectedBleGatt checks). Every access here holds the instance lock, through
     * synchronized methods or synchronized(this) blocks.
     */
    private final List<BluetoothGatt> mConnectedBleGatt = new ArrayList<>();
    /**
     * Usable payload size per device address, as formatted by BluetoothUtil.formatBleMtu. Entries
     * are written only while a gatt for the device is tracked, and are dropped on that device's
     * disconnect.
     */
    private final Map<String, Integer> mBleMtuMap = new HashMap<>();
    /**
     * One connection callback per device address; a later connectBle for the same address replaces
     * it. STATE_DISCONNECTED removes it, so later data and errors for that device reach only the
     * subclass hooks.
     */
    private final Map<String, OnBtConnectCallback> mConnectCallbackMap = new HashMap<>();
    private BluetoothDevice mBleConnectedDevice; //已连接的蓝牙设备
    /**
     * isConnectingBle and the connecting device together mark the single attempt in progress;
     * startConnectTime sizes the retry window for status 133.
     */
    private volatile boolean isConnectingBle = false;   //是否正在连接ble
    private volatile long startConnectTime = 0;         //开始连接时间
    /**
     * Reconnects made for status 133 during the current attempt; capped at 2 and reset when the
     * attempt ends.
     */
    private int retryNum = 0;
    /**
     * One send thread shared by all devices; created when a link connects and stopped on any
     * disconnect or on release.
     */
    private SendBleDataThread mSendBleDataThread;

    private static final int MSG_CONNECT_BLE_TIMEOUT = 0x1825; //连接BLE超时命令
    /**
     * Handler bound to the main looper, so the timeout message and every callback post run on the
     * main thread.
     */
    private Handler mHandler;
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The timeout fires only if the device is still not connected by the time it runs. It
            // then reports ERR_CONNECTION_TIMEOUT and a disconnect to the callback registered for
            // the device; the error goes first, because the disconnect drops that callback.
            if (MSG_CONNECT_BLE_TIMEOUT == msg.what) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // The device travels in the Bundle under EXTRA_DEVICE, as packed by
                    // startBleConnectTimeout.
                    BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        // A device that connected just before the message ran is left alone.
                        if (!isBleConnected(device)) {
                            notifyBleError(device, new BasicError(ErrorCode.ERR_CONNECTION_TIMEOUT, "ble connection timeout."));
                            notifyBleConnectionStatus(device, BluetoothProfile.STATE_DISCONNECTED);
                        }
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };

    public BluetoothBleConnect(Context context) {
        super(context);
        mHandler = new Handler(context.getMainLooper(), mHandlerCallback);
    }

    @Override
    protected void finalize() throws Throwable {
        // release is private and is called only from here.
        release();
        super.finalize();
    }

    /**
     * Stops the timeout and the send thread, clears the connecting and connected device, and drops
     * every pending message and callback post on the handler.
     */
    private void release() {
        stopBleConnectTimeout();
        stopSendDataThread();
        isConnectingBle = false;
        setBleConnectedDevice(null);
        setConnectingBleDevice(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getBleMtu(BluetoothDevice device) {
        // Returns 20 when the device is null, when nothing is stored, or when this address has no
        // entry; otherwise returns the value kept by addBleMtu.
        if (device == null) return 20;
        if (mBleMtuMap.size() > 0) {
            Integer mtu = mBleMtuMap.get(device.getAddress());
            return (mtu != null) ? mtu : 20;
        }
        return 20;
    }

    @Override
    public boolean requestBleMtu(BluetoothDevice device, int mtu) {
        BluetoothGatt mGatt = getConnectedBleGatt(device);
        // The requested ATT MTU is the formatted payload size plus 3, the same 3 that onMtuChanged
        // subtracts on success. For example, mtu 100 requests formatBleMtu(100) + 3. Returns false
        // when no connected gatt exists or requestMtu refuses.
        return (mGatt == null) ? false : mGatt.requestMtu(BluetoothUtil.formatBleMtu(mtu) + 3);
    }

    /**
     * The device whose attempt last finished with STATE_CONNECTED; cleared when any device reports
     * STATE_DISCONNECTED.
     */
    protected BluetoothDevice getBleConnectedDevice() {
        return mBleConnectedDevice;
    }

    protected void setBleConnectedDevice(BluetoothDevice connectedDevice) {
        this.mBleConnectedDevice = connectedDevice;
    }

    @Override
    public boolean isBleConnected(BluetoothDevice device) {
        // Classic-only devices are never BLE-connected; dual-mode and unknown types go on to the
        // checks.
        if (device == null) return false;
        if (BluetoothDevice.DEVICE_TYPE_CLASSIC == device.getType())
            return false; //过滤掉经典蓝牙设备
        // A tracked gatt is checked first. Otherwise the system list of connected BLE devices is
        // used, so this can be true for a link with no gatt here, which is why connectBle also
        // requires getConnectedBleGatt.
        boolean flag = getConnectedBleGatt(device) != null;
        if (!flag) {
            List<BluetoothDevice> bleList = BluetoothUtil.getSystemConnectedBleList(mainContext);
            flag = (bleList != null && bleList.contains(device));
        }
        return flag;
    }

    @Override
    public BluetoothGatt getConnectedBleGatt(BluetoothDevice device) {
        BluetoothGatt bluetoothGatt = null;
        if (device == null) return null;
        if (BluetoothDevice.DEVICE_TYPE_CLASSIC == device.getType()) return null;//过滤掉传统蓝牙设备
        // Same lock as the add and remove methods, so the list cannot change during the loop.
        synchronized (this) {
            if (mConnectedBleGatt.size() > 0) {
                for (BluetoothGatt mGatt : mConnectedBleGatt) {
                    if (mGatt != null && mGatt.getDevice() != null) {
                        // A tracked gatt is returned only while BluetoothUtil.isBTConnected also
                        // holds for the device; otherwise the result is null even though the gatt
                        // stays in the list.
                        if (BluetoothUtil.deviceEquals(mGatt.getDevice(), device) && BluetoothUtil.isBTConnected(device)) {
                            bluetoothGatt = mGatt;
                            break;
                        }
                    }
                }
            }
        }
        return bluetoothGatt;
    }

    @Override
    public void connectBle(BluetoothDevice device, OnBtConnectCallback callback) {
        // The whole request holds the instance lock, so two calls cannot both pass the in-progress
        // check.
        synchronized (this) {
            if (device == null) {
                // Early errors go straight to the given callback, because it is not registered
                // yet.
                notifyBleError(callback, null, new BasicError(ErrorCode.ERR_INVALID_ARGS, "device is null."));
                return;
            }
            if (BluetoothDevice.DEVICE_TYPE_CLASSIC == device.getType()) {
                notifyBleError(callback, device, new BasicError(ErrorCode.ERR_INVALID_ARGS, "device is not support BLE."));
                return;
            }
            // Already linked with a tracked gatt: STATE_CONNECTED goes to the new callback only,
            // without registering it or reconnecting.
            if (isBleConnected(device) && getConnectedBleGatt(device) != null) {
                notifyBleStatus(callback, device, BluetoothProfile.STATE_CONNECTED);
                return;
            }
            // Only one connection attempt runs at a time. A second request gets
            // ERR_CONNECTION_IN_PROGRESS instead of queuing.
            if (getConnectingBleDevice() != null) {
                notifyBleError(callback, device, new BasicError(ErrorCode.ERR_CONNECTION_IN_PROGRESS, "Connection is in progress,please wait."));
                return;
            }
            if (isBtScanning())
                stopBtScan();  //连接设备时停止扫描设备
            // Only one device is kept connected through this path. The previous device's gatt is
            // disconnected, closed and untracked before the new attempt starts.
            if (getBleConnectedDevice() != null) { //如果有已连接设备，则取消连接
                BluetoothGatt mGatt = getConnectedBleGatt(getBleConnectedDevice());
                if (mGatt != null) {
                    mGatt.disconnect();
                    mGatt.close();
                }
                removeConnectedBleGatt(mGatt);
                setBleConnectedDevice(null);
            }
            // Order matters: the callback and connecting device must be set before
            // notifyBleConnectionStatus, which looks up the callback by address and tests
            // isConnectingBle(device).
            addConnectCallback(device, callback);
            setConnectingBleDevice(device);
            isConnectingBle = true;
            startConnectTime = System.currentTimeMillis();
            // STATE_CONNECTING leaves the connecting state in place, since
            // notifyBleConnectionStatus clears it only for other statuses.
            notifyBleConnectionStatus(device, BluetoothProfile.STATE_CONNECTING);
            // When pairing comes first, connectBleGatt returns true after starting it, so the
            // timeout also covers pairing. On failure, STATE_DISCONNECTED ends the attempt and
            // drops the callback.
            if (connectBleGatt(device)) {
                startBleConnectTimeout(device);
            } else {
                notifyBleConnectionStatus(device, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }

    @Override
    public boolean disconnectBle(BluetoothDevice device) {
        if (device == null) return false;
        if (BluetoothDevice.DEVICE_TYPE_CLASSIC == device.getType()) return false;
        boolean ret = false;
        synchronized (this) {
            try {
                // Only disconnect is requested here. close happens in the STATE_DISCONNECTED
                // branch of mGattCallback when that event arrives. The gatt is untracked at once,
                // and true is returned even when no gatt was found.
                BluetoothGatt gatt = getConnectedBleGatt(device);
                if (gatt != null) {
                    gatt.disconnect();
                }
                removeConnectedBleGatt(gatt);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public boolean writeDataByBleSync(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        // A null or empty argument, a classic device, or a missing gatt, service or characteristic
        // gives false without writing.
        if (device == null) return false;
        if (BluetoothDevice.DEVICE_TYPE_CLASSIC == device.getType()) return false;
        if (serviceUUID == null) return false;
        if (characteristicUUID == null) return false;
        if (data == null || data.length == 0) return false;
        boolean ret = false;
        BluetoothGatt mGatt = getConnectedBleGatt(device);
        if (mGatt == null) return false;
        BluetoothGattService service = mGatt.getService(serviceUUID);
        if (service == null) return false;
        BluetoothGattCharacteristic mBleWriteCharacteristic = service.getCharacteristic(characteristicUUID);
        if (mBleWriteCharacteristic == null) return false;
        try {
            // writeCharacteristic only queues the write; true means it was accepted. The outcome
            // arrives in onCharacteristicWrite, which also passes it to the send thread.
            mBleWriteCharacteristic.setValue(data);
            ret = mGatt.writeCharacteristic(mBleWriteCharacteristic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void writeDataByBleAsync(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, OnWriteDataCallback callback) {
        // Queued on the shared send thread, which exists only after a link has connected. Without
        // that thread the callback gets GATT_FAILURE at once.
        addSendTask(device, serviceUUID, characteristicUUID, data, callback);
    }

    private void addConnectCallback(BluetoothDevice device, OnBtConnectCallback callback) {
        // A null callback is not stored, so any earlier callback for the address stays in place.
        if (device == null || callback == null) return;
        mConnectCallbackMap.put(device.getAddress(), callback);
    }

    private void removeConnectCallback(BluetoothDevice device) {
        if (device == null) return;
        mConnectCallbackMap.remove(device.getAddress());
    }

    private void notifyBleStatus(BluetoothDevice device, int status) {
        if (device == null) return;
        // Looks up the callback registered for the address; nothing is posted when none is
        // registered.
        notifyBleStatus(mConnectCallbackMap.get(device.getAddress()), device, status);
    }

    private void notifyBleStatus(final OnBtConnectCallback callback, final BluetoothDevice device, final int status) {
        if (callback == null) return;
        if (device == null) return;
        // The post runs later on the main looper, so the callback is still reached after
        // removeConnectCallback has dropped the map entry.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectStatus(device, OnBtConnectCallback.PROTOCOL_BLE, null, status);
            }
        });
    }

    private void notifyBleError(BluetoothDevice device, BasicError e) {
        if (device == null) return;
        // Also cancels the timeout when this device is the one being connected, so a later timeout
        // cannot report a second error. The connecting state is cleared only by the
        // STATE_DISCONNECTED that the callers here send next.
        notifyBleError(mConnectCallbackMap.get(device.getAddress()), device, e);
        if (isConnectingBle(device)) {
            stopBleConnectTimeout();
        }
    }

    /**
     * The device may be null here, as in connectBle's null-device error.
     */
    private void notifyBleError(final OnBtConnectCallback callback, final BluetoothDevice device, final BasicError error) {
        if (callback == null) return;
        if (error == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(device, OnBtConnectCallback.PROTOCOL_BLE, null, error);
            }
        });
    }

    private void notifyBleData(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        if (device == null) return;
        notifyBleData(mConnectCallbackMap.get(device.getAddress()), device, serviceUuid, characteristicUuid, data);
    }

    private void notifyBleData(final OnBtConnectCallback callback, final BluetoothDevice device, final UUID serviceUUID, final UUID characteristicUUID, final byte[] data) {
        if (callback == null) return;
        if (device == null) return;
        // Null data is dropped; the array goes to the callback as received.
        if (data == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReceiveBleData(device, serviceUUID, characteristicUUID, data);
            }
        });
    }

    private void notifyBleConnectionStatus(BluetoothDevice device, int status) {
        if (device == null) return;
        // The subclass hook runs first and synchronously, then the callback post, then the state
        // bookkeeping.
        onBleConnection(device, status);
        notifyBleStatus(device, status);
        // Only the attempt in progress is finished here. Any status other than STATE_CONNECTING
        // ends it, resetting start time, retries and timeout.
        if (isConnectingBle(device)) {
            if (status != BluetoothProfile.STATE_CONNECTING) {
                isConnectingBle = false;
                startConnectTime = 0;
                retryNum = 0;
                setConnectingBleDevice(null);
                stopBleConnectTimeout();
                if (status == BluetoothProfile.STATE_CONNECTED) {
                    setBleConnectedDevice(device);
                    // addBleMtu stores only when the gatt is tracked, so addConnectedBleGatt must
                    // run before this, as it does in onConnectionStateChange.
                    addBleMtu(device, 20);
                }
            }
        }
        // Any device's disconnect clears mBleConnectedDevice, then drops that device's MTU and
        // callback; posts already queued still reach the callback they captured.
        if (status == BluetoothProfile.STATE_DISCONNECTED) {
            setBleConnectedDevice(null);
            removeBleMtu(device);
            removeConnectCallback(device);
        }
    }

    private void addBleMtu(BluetoothDevice device, int mtu) {
        // Formats first, then stores only if a gatt for the device is tracked; MTU values for
        // untracked devices are ignored.
        int newMtu = BluetoothUtil.formatBleMtu(mtu);
        if (device != null && isContainsConnectedBleGatt(device)) {
            mBleMtuMap.put(device.getAddress(), newMtu);
        }
    }

    private void removeBleMtu(BluetoothDevice device) {
        if (device == null) return;
        mBleMtuMap.remove(device.getAddress());
    }

    protected boolean isConnectingBle(BluetoothDevice device) {
        // True only while an attempt is active and its device matches per
        // BluetoothUtil.deviceEquals.
        return isConnectingBle && BluetoothUtil.deviceEquals(device, getConnectingBleDevice());
    }

    private boolean connectBleGatt(BluetoothDevice device) {
        if (device == null) return false;
        // With pair-before-connect configured and the device not paired, pairing starts instead,
        // and mOnPairDeviceCallback opens the gatt once bonded. True means the attempt continues.
        if (mConnectConfigure.isBlePairConnect() && !isPaired(device)) {
            pairBtDevice(device, mOnPairDeviceCallback);
            return true;
        }
        // False only when connectGatt returns null.
        return (connectGatt(device) != null);
    }

    private BluetoothGatt connectGatt(BluetoothDevice device) {
        if (device == null) return null;
        // autoConnect is false, so one direct attempt is made; from API 23 the LE transport is
        // forced, which matters for dual-mode devices.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                device.connectGatt(mainContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE) :
                device.connectGatt(mainContext, false, mGattCallback);
    }

    private void startBleConnectTimeout(BluetoothDevice device) {
        if (device == null) return;
        // Removing first keeps at most one pending timeout, for the latest device. For example,
        // getConnectTimeoutSec() of 10 gives a 10000 ms delay.
        mHandler.removeMessages(MSG_CONNECT_BLE_TIMEOUT);
        Message message = mHandler.obtainMessage();
        message.what = MSG_CONNECT_BLE_TIMEOUT;
        Bundle bundle = new Bundle();
        bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
        message.setData(bundle);
        mHandler.sendMessageDelayed(message, mConnectConfigure.getConnectTimeoutSec() * 1000);
    }

    private void stopBleConnectTimeout() {
        mHandler.removeMessages(MSG_CONNECT_BLE_TIMEOUT);
    }

    private synchronized boolean isContainsConnectedBleGatt(BluetoothDevice device) {
        // Matches by device rather than by gatt object, so it tells whether any tracked gatt
        // belongs to the device.
        if (device == null || mConnectedBleGatt.size() <= 0) return false;
        boolean ret = false;
        for (BluetoothGatt mGatt : mConnectedBleGatt) {
            if (mGatt != null && BluetoothUtil.deviceEquals(device, mGatt.getDevice())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private synchronized void addConnectedBleGatt(BluetoothGatt gatt) {
        if (gatt == null) return;
        BluetoothDevice device = gatt.getDevice();
        // A second gatt for an already tracked device is not added.
        if (!isContainsConnectedBleGatt(device)) {
            mConnectedBleGatt.add(gatt);
        }
    }

    private synchronized void removeConnectedBleGatt(BluetoothGatt gatt) {
        if (gatt == null) return;
        // Removes by object, so a gatt that was never tracked leaves the list unchanged.
        if (mConnectedBleGatt.size() > 0)
            mConnectedBleGatt.remove(gatt);
    }

    private void startSendDataThread() {
        // Later connections reuse the running thread instead of starting another.
        if (mSendBleDataThread == null) {
            mSendBleDataThread = new SendBleDataThread(this, new OnThreadStateListener() {
                @Override
                public void onStart(long id, String name) {

                }

                @Override
                public void onEnd(long id, String name) {
                    // When the thread ends on its own, the field is cleared so the next connection
                    // starts a new thread; a newer thread already in the field is kept.
                    if (mSendBleDataThread != null && mSendBleDataThread.getId() == id) {
                        mSendBleDataThread = null;
                    }
                }
            });
            mSendBleDataThread.start();
        }
    }

    private void stopSendDataThread() {
        if (mSendBleDataThread != null) {
            // The field is cleared at once, so onEnd from the stopped thread no longer matches and
            // a fresh thread can start.
            mSendBleDataThread.stopThread();
            mSendBleDataThread = null;
        }
    }

    private void addSendTask(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, OnWriteDataCallback callback) {
        // When there is no send thread, or it rejects the task, nothing is sent and the callback,
        // if any, is told GATT_FAILURE straight away with the original data.
        boolean flag = (mSendBleDataThread == null);
        // The short-circuit keeps addSendTask from being called on a null thread.
        flag = flag || !mSendBleDataThread.addSendTask(device, serviceUuid, characteristicUuid, data, callback);
        if (flag && callback != null) {
            callback.onBleResult(device, serviceUuid, characteristicUuid, BluetoothGatt.GATT_FAILURE, data);
        }
    }

    private void wakeupSendThread(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, int status, byte[] data) {
        if (mSendBleDataThread != null) {
            // Builds a task carrying only the result of a finished write, with no callback, and
            // hands it to the send thread; nothing happens when no thread runs.
            SendBleDataThread.BleSendTask task = new SendBleDataThread.BleSendTask(device, serviceUuid, characteristicUuid, data, null);
            task.setStatus(status);
            mSendBleDataThread.wakeupSendThread(task);
        }
    }

    private void printBleGattServices(BluetoothDevice device, BluetoothGatt gatt, int status) {
        // Logging only; the whole walk is skipped unless JL_Log.isLog().
        if (JL_Log.isLog()) {
            JL_Log.d(tag, "[[============================Bluetooth[" + device.getName() + "] Services [" + status + "]" + "=================================]]\n");
            List<BluetoothGattService> services = gatt.getServices();
            if (services != null) {
                JL_Log.d(tag, "[[======Service Size:" + services.size() + "======================\n");
                for (BluetoothGattService mGattService : services) {
                    if (mGattService != null) {
                        JL_Log.d(tag, "[[======Service:" + mGattService.getUuid() + "======================\n");
                        List<BluetoothGattCharacteristic> characteristics = mGattService.getCharacteristics();
                        if (characteristics != null) {
                            JL_Log.d(tag, "[[[[=============characteristics Size:" + characteristics.size() + "======================\n");
                            for (BluetoothGattCharacteristic mGattCharacteristic : characteristics) {
                                if (mGattCharacteristic != null) {
                                    JL_Log.d(tag, "[[[[=============characteristic:" + mGattCharacteristic.getUuid() + ",write type : " + mGattCharacteristic.getWriteType() + "======================\n");
                                    List<BluetoothGattDescriptor> descriptors = mGattCharacteristic.getDescriptors();
                                    if (descriptors != null) {
                                        JL_Log.d(tag, "[[[[[[=============descriptors Size:" + descriptors.size() + "======================\n");
                                        for (BluetoothGattDescriptor mGattDescriptor : descriptors) {
                                            if (mGattDescriptor != null) {
                                                JL_Log.d(tag, "[[[[[[=============descriptor:" + mGattDescriptor.getUuid() + ",permission:" + mGattDescriptor.getPermissions() + "\nvalue : " + (mGattDescriptor.getValue() == null ? "null" : CHexConverter.byte2HexStr(mGattDescriptor.getValue(), mGattDescriptor.getValue().length)) + "======================\n");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            JL_Log.d(tag, "[[============================Bluetooth[" + device.getName() + "] Services show End=================================]]\n");
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            JL_Log.e(tag, "onConnectionUpdated >> device : " + BluetoothUtil.printBtDeviceInfo(device) + ", interval : " + interval + ", latency : " + latency + ", timeout : " + timeout + ", status : " + status);
            // Forwarded to the subclass hook only; connection state is unchanged.
            onBleConnectionUpdated(device, interval, latency, timeout, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            if (device == null) return;
            JL_Log.i(tag, "onConnectionStateChange >> device : " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status + ", newState : " + newState);
            switch (newState) {
                case BluetoothGatt.STATE_CONNECTING:
                    notifyBleConnectionStatus(device, BluetoothProfile.STATE_CONNECTING);
                    break;
                case BluetoothGatt.STATE_CONNECTED:
                    // The gatt is tracked and STATE_CONNECTED reported only after discovery has
                    // started; the services themselves come later through onServicesDiscovered.
                    if (gatt.discoverServices()) {
                        addConnectedBleGatt(gatt);
                        startSendDataThread();
                        notifyBleConnectionStatus(device, BluetoothProfile.STATE_CONNECTED);
                    } else {
                        // If discovery cannot start, the link is torn down on this gatt, which is
                        // not tracked yet. The resulting STATE_DISCONNECTED callback performs the
                        // cleanup.
                        gatt.disconnect();
                    }
                    break;
                case BluetoothGatt.STATE_DISCONNECTING:
                    break;
                case BluetoothGatt.STATE_DISCONNECTED:
                    // Closed first, so this client is released whatever follows, including a retry
                    // that opens a new gatt.
                    gatt.close();
                    removeConnectedBleGatt(gatt);
                    // Status 133 leads to a reconnect only when the device is being connected, was
                    // the connected device, or still has a connected gatt.
                    if (status == 133 && (isConnectingBle(device) ||
                            BluetoothUtil.deviceEquals(getBleConnectedDevice(), device) ||
                            getConnectedBleGatt(device) != null)) {
                        // Example with a 30 s timeout: after 5 s, remain is 25000 ms, which is at
                        // least the 5000 elapsed and the 10000 third, so a retry is made if
                        // retryNum is below 2. After 16 s, remain is 14000, less than elapsed, so
                        // no retry. When startConnectTime is 0, elapsed is huge and remain is
                        // negative.
                        long curTime = System.currentTimeMillis();
                        long targetTime = mConnectConfigure.getConnectTimeoutSec() * 1000;
                        long elapsed = curTime - startConnectTime;
                        long remain = targetTime - elapsed;
                        // retry only while enough of the timeout window remains
                        if (remain >= elapsed && remain >= targetTime / 3 && retryNum < 2) {
                            // Restores the connecting state, since a device that was already
                            // connected has no attempt in progress.
                            setConnectingBleDevice(device);
                            isConnectingBle = true;
                            retryNum++;
                            // A successful reopen returns without any status report; a failed one
                            // falls through to STATE_DISCONNECTED.
                            if (connectGatt(device) != null) return;
                        }
                    }
                    // The shared send thread is stopped before the status is reported.
                    stopSendDataThread();
                    notifyBleConnectionStatus(device, BluetoothProfile.STATE_DISCONNECTED);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (gatt == null) return;
            BluetoothDevice bluetoothDevice = gatt.getDevice();
            if (bluetoothDevice == null) return;
            // Logs the discovered tree, then passes status and services to the subclass hook; the
            // status is not checked here.
            printBleGattServices(bluetoothDevice, gatt, status);
            onBleServiceDiscovery(bluetoothDevice, status, gatt.getServices());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (gatt == null) return;
            BluetoothDevice bluetoothDevice = gatt.getDevice();
            if (bluetoothDevice == null) return;
            JL_Log.d(tag, "onCharacteristicRead - status = " + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            if (device == null) return;
            if (characteristic == null) return;
            UUID characteristicUuid = characteristic.getUuid();
            BluetoothGattService mService = characteristic.getService();
            UUID serviceUuid = (mService != null) ? mService.getUuid() : null;
            // The send thread gets the result before the subclass hook does.
            wakeupSendThread(device, serviceUuid, characteristicUuid, status, characteristic.getValue());
            onBleWriteStatus(device, serviceUuid, characteristicUuid, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            if (device == null) return;
            if (characteristic == null) return;
            UUID characteristicUuid = characteristic.getUuid();
            byte[] data = characteristic.getValue();
            BluetoothGattService mService = characteristic.getService();
            UUID serviceUuid = (mService != null) ? mService.getUuid() : null;
            JL_Log.d(tag, "onCharacteristicChanged >> deice : " + BluetoothUtil.printBtDeviceInfo(device) + ", serviceUuid : " + serviceUuid +
                    ", characteristicUuid : " + characteristicUuid + ",\n data : " + CHexConverter.byte2HexStr(data, data.length));
            // Posted to the registered callback first, then given to the subclass hook directly on
            // the calling thread.
            notifyBleData(device, serviceUuid, characteristicUuid, data);
            onBleDataNotification(device, serviceUuid, characteristicUuid, data);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            if (gatt == null) return;
            BluetoothDevice bluetoothDevice = gatt.getDevice();
            if (bluetoothDevice == null) return;
            JL_Log.d(tag, "onDescriptorRead - status = " + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (gatt == null) return;
            BluetoothDevice device = gatt.getDevice();
            if (device == null) return;
            if (descriptor == null) return;
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            UUID characteristicUuid = null;
            UUID serviceUuid = null;
            if (characteristic != null) {
                characteristicUuid = characteristic.getUuid();
                BluetoothGattService mService = characteristic.getService();
                serviceUuid = (mService != null) ? mService.getUuid() : null;
            }
            // Reports whether the descriptor write succeeded; both UUIDs are null when the
            // descriptor has no characteristic.
            onBleNotificationStatus(device, serviceUuid, characteristicUuid, status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            if (gatt == null) return;
            BluetoothDevice bluetoothDevice = gatt.getDevice();
            if (bluetoothDevice == null) return;
            JL_Log.d(tag, "onReliableWriteCompleted - status = " + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (gatt == null) return;
            BluetoothDevice bluetoothDevice = gatt.getDevice();
            if (bluetoothDevice == null) return;
            JL_Log.d(tag, "onReadRemoteRssi - status = " + status + ", rssi = " + rssi);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (gatt == null) return;
            BluetoothDevice bluetoothDevice = gatt.getDevice();
            if (bluetoothDevice == null) return;
            // On success the 3-byte ATT header is removed, so 185 becomes 182; on failure the raw
            // value is passed on.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtu -= 3;
            }
            JL_Log.d(tag, "onMtuChanged - status = " + status + ", mtu = " + mtu + ",\ndevice: " + BluetoothUtil.printBtDeviceInfo(bluetoothDevice));
            // Stored only when the gatt is tracked; the subclass hook is told either way.
            addBleMtu(bluetoothDevice, mtu);
            onBleDataBlockChanged(bluetoothDevice, mtu, status);
        }
    };

    private OnPairDeviceCallback mOnPairDeviceCallback = new OnPairDeviceCallback() {
        @Override
        public void onResult(BluetoothDevice device, int bondStatus) {
            // Results for other devices, or after the attempt has ended, are ignored, and
            // BOND_BONDING changes nothing.
            if (isConnectingBle(device)) {
                if (BluetoothDevice.BOND_BONDED == bondStatus) {
                    // Now bonded, connectBleGatt skips pairing and opens the gatt; the timeout
                    // started in connectBle keeps running.
                    if (!connectBleGatt(device)) {
                        notifyBleConnectionStatus(device, BluetoothProfile.STATE_DISCONNECTED);
                    }
                } else if (BluetoothDevice.BOND_NONE == bondStatus) {
                    notifyBleConnectionStatus(device, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        }

        @Override
        public void onError(BluetoothDevice device, BasicError e) {
            // The error must go out before STATE_DISCONNECTED removes the callback it is looked up
            // by.
            notifyBleError(device, e);
            notifyBleConnectionStatus(device, BluetoothProfile.STATE_DISCONNECTED);
        }
    };
}
