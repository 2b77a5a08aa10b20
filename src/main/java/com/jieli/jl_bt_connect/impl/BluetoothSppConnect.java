/*
 * Manages classic Bluetooth SPP links over RFCOMM sockets, holding at most one connected SPP
 * device. connectSpp checks its arguments, arms a timeout on the main looper, then pairs the
 * device, fetches its UUIDs by SDP, or starts a ConnectSppThread, depending on what the device
 * already has. A new socket is stored with its ReceiveSppDataThread under an address-and-UUID key,
 * and data, status changes and errors are posted to the caller's OnBtConnectCallback on the main
 * thread. notifySppStatus resolves a pending connect to connected or disconnected, and
 * callbackSppError clears the same state on failure, so the order of these two calls matters
 * wherever both are used. Writes run either directly through writeDataBySppSync or through a
 * dedicated HandlerThread that retries, and an ACL broadcast receiver turns link loss of the
 * connected device into a disconnected status.
 */
package com.jieli.jl_bt_connect.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;

import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.callback.OnBtConnectCallback;
import com.jieli.jl_bt_connect.callback.OnPairDeviceCallback;
import com.jieli.jl_bt_connect.callback.OnThreadStateListener;
import com.jieli.jl_bt_connect.callback.OnWriteDataCallback;
import com.jieli.jl_bt_connect.tool.ConnectSppThread;
import com.jieli.jl_bt_connect.tool.ReceiveSppDataThread;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.CommonUtil;
import com.jieli.jl_bt_connect.util.ErrorCode;
import com.jieli.jl_bt_connect.util.JL_Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 经典蓝牙SPP连接实现模块
 */
public abstract class BluetoothSppConnect extends BluetoothBrEdr {
    /**
     * Message code for mUIHandler. MSG_SEND_DATA below goes to mWorkHandler, so the two codes are
     * only matched within their own handler.
     */
    private static final int MSG_CONNECT_SPP_TIMEOUT = 5924;
    private static final int MSG_SEND_DATA = 5925;
    /**
     * Bundle key for the payload bytes of a MSG_SEND_DATA message.
     */
    private static final String KEY_EXTRA_DATA = "send_data";
    /**
     * Bundle key for the uuid of a MSG_SEND_DATA message, whose obj is the write's own callback.
     */
    private static final String KEY_EXTRA_UUID = "send_uuid";
    /**
     * At most one connect attempt thread exists at a time. startConnectSppThread returns early
     * while this is non-null, and the thread's onEnd clears it.
     */
    private ConnectSppThread mConnectSppThread;
    /**
     * The device whose SPP link is up. notifySppStatus sets it on connect and clears it on any
     * disconnect, and isSppConnected requires a match here as well as a live socket.
     */
    private BluetoothDevice mSppConnectedDevice;
    /**
     * UUID of the connecting or connected link. connectSpp sets it before the attempt starts, so
     * the pairing, SDP and timeout handlers read it through getSppUUID.
     */
    private UUID mSppUUID;
    /**
     * True from connectSpp until the attempt resolves. It is volatile so that a clear made on one
     * thread is seen by the others. isConnectingSpp(device) also requires the device to match the
     * connecting device.
     */
    private volatile boolean isConnectingSpp = false;
    /**
     * Keyed by getSocketKey, which is the device address, a dash, then the UUID string. An example
     * key is "AA:BB:CC:DD:EE:FF-<uuid>". Entries that are found disconnected are dropped lazily by
     * getActiveSocket. Concurrent, because the send, connect and main threads all change it.
     */
    private final Map<String, BluetoothSocket> mRfCommSocketMap = new ConcurrentHashMap<>();
    /**
     * Listens for ACL connect and disconnect broadcasts; a non-null value means it is registered.
     */
    private BluetoothSppReceiver mSppReceiver;
    /**
     * Client callbacks, keyed the same way as the socket map. connectSpp adds an entry, and
     * notifySppStatus removes it when it reports a disconnect for that key.
     */
    private final Map<String, OnBtConnectCallback> mCallbackMap = new HashMap<>();
    /**
     * One receive thread per open socket, under the same key. removeReceiveThread stops the thread
     * before dropping it.
     */
    private final Map<String, ReceiveSppDataThread> mReceiveThreadMap = new HashMap<>();
    /**
     * Background looper thread for queued writes, so the retry sleeps never block the caller or
     * the main thread.
     */
    private HandlerThread mSendDataThread;
    private Handler mWorkHandler;
    /**
     * Runs on the main looper and handles only the connect timeout. The device comes from the
     * bundle and the uuid from msg.obj, both put there by startConnectSppTimeout.
     */
    private Handler.Callback mUIHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (MSG_CONNECT_SPP_TIMEOUT == msg.what) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        UUID uuid = (UUID) msg.obj;
                        // The error callback goes out before the status 0 notification, which drops
                        // the callback. A connect thread still running is stopped, so no late
                        // success opens a link. isConnectingSpp is cleared again at the end in case
                        // the device no longer matched the connecting device.
                        callbackSppError(device, uuid, new BasicError(ErrorCode.ERR_CONNECTION_TIMEOUT, "connect spp failure. The reason is connection timeout."));
                        notifySppStatus(device, uuid, BluetoothProfile.STATE_DISCONNECTED);
                        stopConnectSppThread();
                        isConnectingSpp = false;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Runs on mSendDataThread. Each queued message is one write, and msg.obj carries the callback
     * for that write.
     */
    private Handler.Callback mWorkCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (MSG_SEND_DATA == msg.what) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    byte[] data = bundle.getByteArray(KEY_EXTRA_DATA);
                    UUID uuid = (UUID) bundle.getSerializable(KEY_EXTRA_UUID);
                    boolean ret = false;
                    // The write is tried at most 3 times with a 10 ms pause between tries, which
                    // caps the added delay at about 20 ms. Only the last result is reported to the
                    // write's own callback.
                    for (int i = 0; i < 3; i++) { //3次重试机制
                        // Each try looks the socket up again, so a link that dropped after the
                        // write was queued fails all three tries.
                        ret = writeDataBySppSync(device, uuid, data);
                        if (ret) break;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    JL_Log.i(tag, "send data by spp, ret : " + ret);
                    // The result code is 1 on success and 0 on failure, the same codes that
                    // writeDataBySppAsync uses for its early exits.
                    notifyWriteResult((OnWriteDataCallback) msg.obj, device, uuid, ret ? 1 : 0, data);
                }
            }
            return false;
        }
    };

    /**
     * Pairing result for the connect in progress. isConnectingSpp(device) makes it ignore results
     * for any other device.
     */
    private OnPairDeviceCallback mOnPairDeviceCallback = new OnPairDeviceCallback() {
        @Override
        public void onResult(BluetoothDevice device, int bondState) {
            if (isConnectingSpp(device)) {
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    // Once bonded, the same check as in connectSpp decides the next step. If the
                    // device does not yet report the SPP uuid, fetchUuidsWithSdp hands the attempt
                    // over to onDeviceUuidsDiscovery.
                    if (device.getUuids() == null ||
                            !BluetoothUtil.deviceHasProfile(device, getSppUUID())) {
                        device.fetchUuidsWithSdp();
                    } else {
                        startConnectSppThread(device, getSppUUID());
                    }
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    // Losing the bond ends the attempt as disconnected, which also cancels the
                    // timeout.
                    notifySppStatus(device, getSppUUID(), BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        }

        @Override
        public void onError(BluetoothDevice device, BasicError error) {
            if (isConnectingSpp(device)) {
                // The error goes first: status 0 clears the uuid and drops the callback.
                UUID uuid = getSppUUID();
                callbackSppError(device, uuid, error);
                notifySppStatus(device, uuid, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    };

    /**
     * Incoming data goes to the subclass hook first and then to the registered connect callback. A
     * receive error is treated as an error callback followed by a disconnect, which drops the
     * callback.
     */
    private ReceiveSppDataThread.OnSppDataCallback mOnSppDataCallback = new ReceiveSppDataThread.OnSppDataCallback() {
        @Override
        public void onReceiveData(BluetoothDevice device, UUID uuid, byte[] data) {
            onSppDataNotification(device, uuid, data);
            callbackSppData(device, uuid, data);
        }

        @Override
        public void onError(BluetoothDevice device, UUID uuid, BasicError error) {
            callbackSppError(device, uuid, error);
            notifySppStatus(device, uuid, BluetoothProfile.STATE_DISCONNECTED);
        }
    };
    private Handler mUIHandler;

    /**
     * The main-looper handler is created first, because the timeout and every client callback are
     * posted through it. The ACL receiver is registered on mainContext, and the send thread is
     * started at once so async writes can be queued as soon as a socket exists.
     */
    public BluetoothSppConnect(Context context) {
        super(context);
        mUIHandler = new Handler(Looper.getMainLooper(), mUIHandlerCallback);
        registerReceiver();
        startSendThread();
    }

    /**
     * Releases the threads, the receiver and the stored state when the object is collected. In
     * this class, release is called only from here.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    //==========================================================================================//
    //                                   SPP对象管理方法
    //==========================================================================================//
    /**
     * 设置已连接的SPP设备
     *
     * @param connectedDevice 已连接的SPP设备
     */
    protected void setSppConnectedDevice(BluetoothDevice connectedDevice) {
        this.mSppConnectedDevice = connectedDevice;
    }

    /**
     * 获取已连接的SPP设备
     *
     * @return 已连接的SPP设备
     */
    protected BluetoothDevice getSppConnectedDevice() {
        return mSppConnectedDevice;
    }

    /**
     * 设置已连接的SPP设备使用的uuid
     *
     * @param uuid 已连接的SPP设备uuid
     */
    protected void setSppUUID(UUID uuid) {
        this.mSppUUID = uuid;
    }

    /**
     * 获取已连接的SPP设备使用的uuid
     *
     * @return 已连接的SPP设备uuid
     */
    protected UUID getSppUUID() {
        return mSppUUID;
    }

    //==========================================================================================//
    //                                   SPP状态方法
    //==========================================================================================//

    /**
     * 判断指定设备是否已经连接SPP
     *
     * @param device 蓝牙设备
     * @param uuid   UUID
     * @return true 已连接 ,false 未连接
     */
    @Override
    public boolean isSppConnected(BluetoothDevice device, UUID uuid) {
        // Connected means three conditions hold together: deviceHasProfile accepts the uuid for
        // the device, the device is the stored connected device, and the socket for that key still
        // reports connected. getActiveSocket also evicts a stale socket as a side effect.
        if (device == null) return false;
        if (uuid == null) return false;
        if (BluetoothUtil.deviceHasProfile(device, uuid) &&
                BluetoothUtil.deviceEquals(device, getSppConnectedDevice())) {
            BluetoothSocket socket = getActiveSocket(device, uuid);
            return socket != null && socket.isConnected();
        }
        return false;
    }

    //==========================================================================================//
    //                                   SPP连接管理
    //==========================================================================================//

    /**
     * 连接设备SPP
     *
     * @param device   蓝牙设备
     * @param uuid     uuid
     * @param callback 蓝牙连接回调
     */
    @Override
    public synchronized void connectSpp(BluetoothDevice device, UUID uuid, OnBtConnectCallback callback) {
        // The arguments are checked in order. Each failure goes only to the passed callback,
        // because nothing has been stored yet, and the method returns. An LE-only device is
        // refused because SPP runs over BR/EDR.
        if (device == null) {
            callbackSppError(callback, null, uuid, new BasicError(ErrorCode.ERR_INVALID_ARGS, "args is invalid."));
            return;
        }
        if (uuid == null) {
            callbackSppError(callback, device, null, new BasicError(ErrorCode.ERR_INVALID_ARGS, "args is invalid."));
            return;
        }
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            callbackSppError(callback, device, uuid, new BasicError(ErrorCode.ERR_INVALID_ARGS, "args is invalid, device's type is error."));
            return;
        }
        // An existing link is reported as connected to this caller without any change to state.
        if (isSppConnected(device, uuid)) {
            callbackSppStatus(callback, device, uuid, BluetoothProfile.STATE_CONNECTED);
            return;
        }
        // A non-null connecting EDR device, set below and cleared when an attempt resolves, blocks
        // a second connect until the first one finishes.
        if (getConnectingEdrDevice() != null) {
            callbackSppError(callback, device, uuid, new BasicError(ErrorCode.ERR_CONNECTION_IN_PROGRESS,
                    "The same type of connection is in progress.Please wait."));
            return;
        }

        // Discovery is stopped first, because an ongoing classic scan competes with pairing and
        // the RFCOMM connect.
        if (isEdrScanning()) stopEdrScan();

        // The callback is stored under the device-uuid key, so later status, data and error
        // notifications for that key reach this caller.
        addBtCallback(device, uuid, callback);

        // Switching to a different device first closes the old device's socket and receive thread
        // and forgets it. Connecting the same device again on another uuid skips this block.
        BluetoothDevice connectedDevice = getSppConnectedDevice();
        if (connectedDevice != null &&
                getSppUUID() != null &&
                !BluetoothUtil.deviceEquals(device, connectedDevice)) {
            BluetoothSocket socket = getActiveSocket(connectedDevice, getSppUUID());
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    removeSppDeviceMap(connectedDevice, getSppUUID());
                }
            }
            setSppConnectedDevice(null);
            setSppUUID(null);
        }
        // Connecting state is set before the timeout and the CONNECTING status, so that
        // notifySppStatus and callbackSppError see the attempt as pending.
        setConnectingEdrDevice(device);
        setSppUUID(uuid);
        isConnectingSpp = true;
        // The timeout is armed for every path, including the pairing and SDP waits. It is
        // cancelled by notifySppStatus with 0 or 2, or by callbackSppError. Both come before the
        // attempt starts, whose result may arrive at once on another thread.
        startConnectSppTimeout(device, uuid);
        notifySppStatus(device, uuid, BluetoothProfile.STATE_CONNECTING);
        // There are three paths. An unpaired device pairs first and continues in
        // mOnPairDeviceCallback. A paired device without the uuid fetches its UUIDs and continues
        // in onDeviceUuidsDiscovery. Otherwise the socket thread starts now.
        if (!isPaired(device)) {
            pairBtDevice(device, mOnPairDeviceCallback);
        } else {
            if (device.getUuids() == null || !BluetoothUtil.deviceHasProfile(device, uuid)) {
                device.fetchUuidsWithSdp();
            } else {
                startConnectSppThread(device, uuid);
            }
        }
    }

    /**
     * 断开设备SPP
     *
     * @param device 蓝牙设备
     * @param uuid   uuid
     * @return true 成功 ,false 失败
     */
    @Override
    public boolean disconnectSpp(BluetoothDevice device, UUID uuid) {
        if (device == null) return false;
        if (uuid == null) return false;
        boolean isSppConnected = isSppConnected(device, uuid);
        boolean ret;
        if (isSppConnected) {
            BluetoothSocket socket = getActiveSocket(device, uuid);
            if (socket != null && socket.isConnected()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The connecting flag is cleared and the state reset before the DISCONNECTED status
            // goes out. notifySppStatus then skips its pending-attempt branch and only runs its
            // teardown and callbacks.
            isConnectingSpp = false;
            removeSppDeviceMap(device, uuid);
            setConnectingEdrDevice(null);
            setSppConnectedDevice(null);
            setSppUUID(null);
            notifySppStatus(device, uuid, BluetoothProfile.STATE_DISCONNECTED);
            ret = true;
        } else {
            // With no live link, the only thing counted as work is a running connect thread for
            // exactly this device and uuid. The method returns true only when such a thread was
            // stopped.
            ret = false;
            if (mConnectSppThread != null && BluetoothUtil.deviceEquals(device, mConnectSppThread.getDevice()) && uuid.equals(mConnectSppThread.getUUID())) {
                stopConnectSppThread();
                ret = true;
            }
        }
        return ret;
    }

    //==========================================================================================//
    //                                   SPP数据发送
    //==========================================================================================//

    /**
     * 同步方式通过SPP发送通信数据
     *
     * @param device 蓝牙设备
     * @param uuid   uuid
     * @param data   发送数据
     * @return true 成功 ,false 失败
     */
    @Override
    public boolean writeDataBySppSync(BluetoothDevice device, UUID uuid, byte[] data) {
        // Blocks the calling thread in OutputStream.write. It returns false for null or empty
        // data, a missing or disconnected socket, or an IOException. It checks only the socket for
        // the key, not the stored connected device.
        boolean ret = false;
        if (data != null && data.length > 0) {
            BluetoothSocket socket = getActiveSocket(device, uuid);
            if (socket != null && socket.isConnected()) {
                try {
                    OutputStream outputStream = socket.getOutputStream();
                    if (outputStream != null) {
                        outputStream.write(data);
                        ret = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 异步方式SPP发送数据
     *
     * @param device   蓝牙设备
     * @param uuid     uuid
     * @param data     发送的数据
     * @param callback callback
     */
    @Override
    public void writeDataBySppAsync(BluetoothDevice device, UUID uuid, byte[] data, OnWriteDataCallback callback) {
        // Invalid input, or no connected socket, fails at once with result 0 posted to the main
        // thread instead of being queued.
        if (device == null || uuid == null || data == null || data.length == 0) {
            notifyWriteResult(callback, device, uuid, 0, data);
            return;
        }
        BluetoothSocket socket = getActiveSocket(device, uuid);
        if (socket == null || !socket.isConnected()) {
            notifyWriteResult(callback, device, uuid, 0, data);
            return;
        }
        // The socket is looked up again in the worker at send time. A failure to queue, such as
        // when the send thread is stopped, is also reported as 0.
        if (!addSendTask(device, uuid, data, callback)) {
            notifyWriteResult(callback, device, uuid, 0, data);
        }
    }

    /**
     * The send thread and its queue are stopped first so no further writes run, then the connect
     * thread and the receiver. Pending main-thread messages are removed, so no queued timeout or
     * client callback runs afterwards. The maps and the link fields are cleared last.
     */
    private void release() {
        stopSendThread();
        stopConnectSppThread();
        unregisterReceiver();
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        if (mReceiveThreadMap.size() > 0) {
            for (String name : mReceiveThreadMap.keySet()) {
                ReceiveSppDataThread thread = mReceiveThreadMap.get(name);
                if (thread == null) continue;
                thread.stopThread();
            }
            mReceiveThreadMap.clear();
        }
        if (mCallbackMap.size() > 0) {
            mCallbackMap.clear();
        }
        if (mRfCommSocketMap.size() > 0) {
            mRfCommSocketMap.clear();
        }

        isConnectingSpp = false;
        mSppConnectedDevice = null;
        mSppUUID = null;
    }

    /**
     * ACL broadcasts cover every device's link changes, not only SPP ones. The null check means
     * the receiver is registered at most once.
     */
    private void registerReceiver() {
        if (mSppReceiver == null) {
            mSppReceiver = new BluetoothSppReceiver();
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            mainContext.registerReceiver(mSppReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (mSppReceiver != null) {
            mainContext.unregisterReceiver(mSppReceiver);
            mSppReceiver = null;
        }
    }

    /**
     * Continues a connect that was waiting on SDP. The attempt goes on only if the discovered list
     * contains the stored SPP uuid; a null list, or a list without it, ends the attempt as
     * disconnected. For example, when connecting with uuid U and discovery returns [A, U], the
     * loop stops at U and the socket thread starts.
     */
    @Override
    protected void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
        super.onDeviceUuidsDiscovery(device, uuids);
        if (isConnectingSpp(device)) {
            if (uuids != null) {
                boolean isContainsUUID = false;
                for (ParcelUuid mParcelUuid : uuids) {
                    UUID mUUID = mParcelUuid.getUuid();
                    if (mUUID != null && mUUID.equals(getSppUUID())) {
                        isContainsUUID = true;
                        break;
                    }
                }
                if (isContainsUUID) {
                    startConnectSppThread(device, getSppUUID());
                } else {
                    notifySppStatus(device, getSppUUID(), BluetoothProfile.STATE_DISCONNECTED);
                }
            } else {
                notifySppStatus(device, getSppUUID(), BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }

    /**
     * True only while a connect is pending and the device is the one being connected. The pairing,
     * SDP, notify and error paths all use this check to ignore unrelated devices.
     */
    protected boolean isConnectingSpp(BluetoothDevice device) {
        return isConnectingSpp && BluetoothUtil.deviceEquals(device, getConnectingEdrDevice());
    }

    /**
     * A new timeout replaces any pending one, so only one is armed at a time. The delay is the
     * configured seconds times 1000; a setting of 20 gives 20000 ms.
     */
    private void startConnectSppTimeout(BluetoothDevice device, UUID uuid) {
        if (device == null || uuid == null) return;
        stopConnectSppTimeout();
        Message msg = mUIHandler.obtainMessage();
        msg.what = MSG_CONNECT_SPP_TIMEOUT;
        msg.obj = uuid;
        Bundle bundle = new Bundle();
        bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
        msg.setData(bundle);
        mUIHandler.sendMessageDelayed(msg, mConnectConfigure.getConnectTimeoutSec() * 1000);
    }

    /**
     * Removes messages by code only, so any pending timeout is dropped whatever its device.
     */
    private void stopConnectSppTimeout() {
        mUIHandler.removeMessages(MSG_CONNECT_SPP_TIMEOUT);
    }

    /**
     * Does nothing while another connect thread exists, so that the pairing and SDP paths together
     * start at most one attempt.
     */
    private void startConnectSppThread(BluetoothDevice device, UUID uuid) {
        if (device == null || uuid == null || mConnectSppThread != null) return;
        mConnectSppThread = new ConnectSppThread(device, uuid
                , new ConnectSppThread.OnSppConnectionCallback() {
            @Override
            public void onSuccess(BluetoothDevice device, UUID uuid, BluetoothSocket socket) {
                // The socket is stored and a receive thread started before CONNECTED is announced,
                // so isSppConnected and writes already work when the client callback runs.
                addSppSocket(device, uuid, socket);
                ReceiveSppDataThread thread = new ReceiveSppDataThread(socket, uuid, mOnSppDataCallback, null);
                thread.start();
                addReceiveThread(device, uuid, thread);
                notifySppStatus(device, uuid, BluetoothProfile.STATE_CONNECTED);
            }

            @Override
            public void onFailure(BluetoothDevice device, UUID uuid) {
                // A failure resolves the pending attempt as disconnected, which also cancels the
                // timeout.
                notifySppStatus(device, uuid, BluetoothProfile.STATE_DISCONNECTED);
            }
        }, new OnThreadStateListener() {
            @Override
            public void onStart(long threadId, String info) {

            }

            @Override
            public void onEnd(long threadId, String info) {
                // A newer thread, started after this one was stopped, is kept.
                if (mConnectSppThread != null && mConnectSppThread.getId() == threadId) {
                    mConnectSppThread = null;
                }
            }
        });
        mConnectSppThread.start();
    }

    /**
     * Clearing the field here lets a new attempt start before the stopped thread has actually
     * ended.
     */
    private void stopConnectSppThread() {
        if (mConnectSppThread != null) {
            mConnectSppThread.stopThread();
            mConnectSppThread = null;
        }
    }

    /**
     * Restarts the worker if it has died. The handler is rebuilt on the new looper each time,
     * because the old one is bound to the dead looper.
     */
    private void startSendThread() {
        if (mSendDataThread == null || !mSendDataThread.isAlive()) {
            mSendDataThread = new HandlerThread("send spp data");
            mSendDataThread.start();
            mWorkHandler = new Handler(mSendDataThread.getLooper(), mWorkCallback);
        }
    }

    /**
     * Pending writes are discarded, and their callbacks get no result. quitSafely lets a write
     * that is already running finish; interrupt is used only if quitting fails.
     */
    private void stopSendThread() {
        if (mSendDataThread != null) {
            if (mWorkHandler != null) {
                mWorkHandler.removeCallbacksAndMessages(null);
                mWorkHandler = null;
            }
            if (!mSendDataThread.quitSafely()) {
                mSendDataThread.interrupt();
            }
            mSendDataThread = null;
        }
    }

    /**
     * Returns false when the worker is gone or an input is missing. True means only that the
     * message was queued, not that the write worked.
     */
    private boolean addSendTask(BluetoothDevice device, UUID uuid, byte[] data, OnWriteDataCallback callback) {
        if (mSendDataThread == null || !mSendDataThread.isAlive() || mWorkHandler == null) {
            return false;
        }
        if (device == null || uuid == null || data == null) {
            return false;
        }
        Message msg = mWorkHandler.obtainMessage();
        msg.what = MSG_SEND_DATA;
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
        bundle.putByteArray(KEY_EXTRA_DATA, data);
        bundle.putSerializable(KEY_EXTRA_UUID, uuid);
        msg.setData(bundle);
        return mWorkHandler.sendMessage(msg);
    }

    private String getSocketKey(BluetoothDevice device, UUID uuid) {
        if (device == null || uuid == null) return null;
        return getSocketKey(device.getAddress(), uuid);
    }

    /**
     * Returns null for an invalid address or a null uuid. Every caller treats null as no entry, so
     * a malformed address never reaches the maps.
     */
    private String getSocketKey(String address, UUID uuid) {
        if (!BluetoothAdapter.checkBluetoothAddress(address) || uuid == null) return null;
        return address + "-" + uuid.toString();
    }

    private BluetoothSocket getActiveSocket(BluetoothDevice device, UUID uuid) {
        if (device == null || uuid == null) return null;
        return getActiveSocket(device.getAddress(), uuid);
    }

    /**
     * Looks the socket up and evicts it lazily. A stored socket that no longer reports connected
     * is removed and null is returned. For example, after the remote side drops, the next
     * isSppConnected or write call finds isConnected false, deletes the entry and reports no
     * socket.
     */
    private BluetoothSocket getActiveSocket(String address, UUID uuid) {
        String key = getSocketKey(address, uuid);
        if (key != null && mRfCommSocketMap.size() > 0) {
            BluetoothSocket socket = mRfCommSocketMap.get(key);
            if (socket != null && !socket.isConnected()) {
                mRfCommSocketMap.remove(key);
                socket = null;
            }
            return socket;
        }
        return null;
    }

    private void addSppSocket(BluetoothDevice device, UUID uuid, BluetoothSocket socket) {
        String key = getSocketKey(device, uuid);
        if (key != null && socket != null) {
            mRfCommSocketMap.put(key, socket);
        }
    }

    /**
     * The entry is removed in any case, but only a socket that still reports connected is closed.
     */
    private void removeSppSocket(BluetoothDevice device, UUID uuid) {
        String key = getSocketKey(device, uuid);
        if (key != null) {
            BluetoothSocket oldSocket = mRfCommSocketMap.remove(key);
            if (oldSocket != null && oldSocket.isConnected()) {
                try {
                    oldSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addBtCallback(BluetoothDevice device, UUID uuid, OnBtConnectCallback callback) {
        if (callback == null) return;
        String key = getSocketKey(device, uuid);
        if (key != null) {
            mCallbackMap.put(key, callback);
        }
    }

    private void removeBtCallback(BluetoothDevice device, UUID uuid) {
        String key = getSocketKey(device, uuid);
        if (key != null) {
            mCallbackMap.remove(key);
        }
    }

    private void addReceiveThread(BluetoothDevice device, UUID uuid, ReceiveSppDataThread thread) {
        String key = getSocketKey(device, uuid);
        if (key != null && thread != null) {
            mReceiveThreadMap.put(key, thread);
        }
    }

    /**
     * The thread is stopped, then removed. removeSppDeviceMap calls this before closing the
     * socket.
     */
    private void removeReceiveThread(BluetoothDevice device, UUID uuid) {
        String key = getSocketKey(device, uuid);
        if (key != null) {
            ReceiveSppDataThread thread = mReceiveThreadMap.get(key);
            if (thread != null) {
                thread.stopThread();
            }
            mReceiveThreadMap.remove(key);
        }
    }

    /**
     * The receive thread goes first and the socket second. Both are keyed by device and uuid, so
     * other links are untouched.
     */
    private void removeSppDeviceMap(BluetoothDevice device, UUID uuid) {
        removeReceiveThread(device, uuid);
        removeSppSocket(device, uuid);
    }

    /**
     * Finds the stored callback for the key; if none is registered, the status goes nowhere.
     */
    private void callbackSppStatus(BluetoothDevice device, UUID uuid, int status) {
        String key = getSocketKey(device, uuid);
        if (key != null) {
            OnBtConnectCallback callback = mCallbackMap.get(key);
            callbackSppStatus(callback, device, uuid, status);
        }
    }

    /**
     * Every client callback is posted to the main thread. The PROTOCOL_SPP passed along with it is
     * the same value used for all SPP callbacks in this class.
     */
    private void callbackSppStatus(OnBtConnectCallback callback, BluetoothDevice device, UUID uuid, int status) {
        if (callback == null) return;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectStatus(device, OnBtConnectCallback.PROTOCOL_SPP, uuid, status);
            }
        });
    }

    /**
     * Only when a callback is registered and this device's attempt is still pending is the attempt
     * ended here: the flag and connecting device are cleared, the timeout cancelled, the socket
     * and receive thread removed, and the stored device and uuid reset. The error is still posted
     * when no attempt is pending, as for a receive error on an established link.
     */
    private void callbackSppError(BluetoothDevice device, UUID uuid, BasicError error) {
        String key = getSocketKey(device, uuid);
        if (key != null) {
            OnBtConnectCallback callback = mCallbackMap.get(key);
            if (callback != null && isConnectingSpp(device)) {
                isConnectingSpp = false;
                setConnectingEdrDevice(null);
                stopConnectSppTimeout();
                removeSppDeviceMap(device, uuid);
                setSppConnectedDevice(null);
                setSppUUID(null);
            }
            callbackSppError(callback, device, uuid, error);
        }
    }

    private void callbackSppError(OnBtConnectCallback callback, BluetoothDevice device, UUID uuid, BasicError error) {
        if (callback == null || error == null) return;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(device, OnBtConnectCallback.PROTOCOL_SPP, uuid, error);
            }
        });
    }

    /**
     * Data for a key with no registered callback is dropped; the subclass hook has already seen
     * it.
     */
    private void callbackSppData(BluetoothDevice device, UUID uuid, byte[] data) {
        String key = getSocketKey(device, uuid);
        if (key != null) {
            OnBtConnectCallback callback = mCallbackMap.get(key);
            callbackSppData(callback, device, uuid, data);
        }
    }

    private void callbackSppData(OnBtConnectCallback callback, BluetoothDevice device, UUID uuid, byte[] data) {
        if (callback == null || device == null || uuid == null || data == null) return;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReceiveSppData(device, uuid, data);
            }
        });
    }

    /**
     * A pending attempt for this device is resolved only by STATE_CONNECTED (2) or
     * STATE_DISCONNECTED (0); STATE_CONNECTING (1) passes straight through. For example,
     * connectSpp sends 1 and the flag stays set; a later 2 from the connect thread clears the
     * flag, cancels the timeout and stores the device and uuid. The subclass hook then runs
     * synchronously, and the client callback is posted.
     */
    private void notifySppStatus(BluetoothDevice device, UUID uuid, int status) {
        if (device == null || uuid == null) return;
        if (isConnectingSpp(device) &&
                (status == BluetoothProfile.STATE_CONNECTED || status == BluetoothProfile.STATE_DISCONNECTED)) {
            isConnectingSpp = false;
            setConnectingEdrDevice(null);
            stopConnectSppTimeout();
            if (status == BluetoothProfile.STATE_CONNECTED) {
                setSppConnectedDevice(device);
                setSppUUID(uuid);
            } else {
                removeSppDeviceMap(device, uuid);
                setSppConnectedDevice(null);
                setSppUUID(null);
            }
        }
        onSppStatus(device, uuid, status);
        callbackSppStatus(device, uuid, status);
        // This runs even when no connect was pending, so any disconnect also stops the receive
        // thread, closes the socket and drops the stored connected device, uuid and the
        // connect callback for that key.
        if (status == BluetoothProfile.STATE_DISCONNECTED) {
            removeSppDeviceMap(device, uuid);
            setSppUUID(null);
            setSppConnectedDevice(null);
            removeBtCallback(device, uuid);
        }
    }

    /**
     * Posted on the main thread, so async write results arrive there whatever thread ran the
     * write.
     */
    private void notifyWriteResult(OnWriteDataCallback callback, BluetoothDevice device, UUID uuid, int resultCode, byte[] data) {
        if (callback == null) return;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSppResult(device, uuid, resultCode, data);
            }
        });
    }

    /**
     * ACL_CONNECTED is only forwarded to the base-class hook. ACL_DISCONNECTED becomes an SPP
     * disconnect only for the stored connected device and only when a callback is registered for
     * its key. The base-class hook runs in both cases.
     */
    private class BluetoothSppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || CommonUtil.isTextEmpty(intent.getAction())) return;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) return;
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    JL_Log.i(tag, "receive action : ACTION_ACL_CONNECTED, " + BluetoothUtil.printBtDeviceInfo(device));
                    onBtDeviceConnectStatus(device, BluetoothProfile.STATE_CONNECTED);
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    JL_Log.i(tag, "receive action : ACTION_ACL_DISCONNECTED, " + BluetoothUtil.printBtDeviceInfo(device));
                    if (BluetoothUtil.deviceEquals(device, getSppConnectedDevice())) {
                        String key = getSocketKey(device, getSppUUID());
                        if (key != null) {
                            OnBtConnectCallback callback = mCallbackMap.get(key);
                            if (callback != null) {
                                notifySppStatus(device, getSppUUID(), BluetoothProfile.STATE_DISCONNECTED);
                            }
                        }
                    }
                    onBtDeviceConnectStatus(device, BluetoothProfile.STATE_DISCONNECTED);
                    break;
                default:
                    break;
            }
        }
    }
}
