/*
 * Connects a classic Bluetooth device's audio profiles (A2DP and HFP) and reports progress to a
 * callback registered under the device address. A connect request first pairs the device or
 * fetches its service UUIDs over SDP when needed, then asks the profile proxies to connect.
 * Results come back directly, through the pairing callback, or through profile state broadcasts
 * caught by the inner receiver. One device at a time is tracked as connecting: the isConnectingEdr
 * flag and the connecting-device slot mark it, and a delayed handler message times it out. A final
 * status or error for that device clears all three.
 */
package com.jieli.jl_bt_connect.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.callback.OnBtConnectCallback;
import com.jieli.jl_bt_connect.callback.OnPairDeviceCallback;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.CommonUtil;
import com.jieli.jl_bt_connect.util.ErrorCode;
import com.jieli.jl_bt_connect.util.JL_Log;

import java.util.HashMap;

/**
 * Bluetooth Br|Edr operation
 */
public abstract class BluetoothBrEdr extends BluetoothPair{
    /**
     * Created and registered once by registerReceiver, then set back to null by
     * unregisterReceiver.
     */
    private BrEdrReceiver mBrEdrReceiver;
    /**
     * Callbacks keyed by device address; a later addCallback for the same address replaces the
     * earlier one, and release clears them all.
     */
    private final HashMap<String, OnBtConnectCallback> mConnectCallbackMap = new HashMap<> ();
    /**
     * What-code of the timeout message; startEdrConnectingTimeoutTask removes any pending one
     * before sending, so at most one is queued.
     */
    private static final int MSG_CONNECT_EDR_TIMEOUT = 0x9768;
    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that constructs
     * this object. A timeout reports ERR_CONNECTION_TIMEOUT through notifyError, which also ends
     * the connecting attempt.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case MSG_CONNECT_EDR_TIMEOUT: {
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    notifyError(device, new BasicError(ErrorCode.ERR_CONNECTION_TIMEOUT, "Connection edr device timeout."));
                }
                break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Both proxies stay null until mServiceListener delivers them asynchronously after a
     * getProfileProxy request.
     */
    protected BluetoothA2dp mBluetoothA2dp;
    protected BluetoothHeadset mBluetoothHeadset;
    /**
     * Set while a getProfileProxy request is outstanding, so repeated calls do not issue another;
     * the service listener clears them on connect or disconnect.
     */
    private volatile boolean isGetA2dpProxy, isGetHeadsetProxy;
    /**
     * Set only by an attempt that is still waiting on pairing, SDP or a profile broadcast;
     * isConnectingEdr(device) also requires the device to match the connecting slot.
     */
    private volatile boolean isConnectingEdr;

    /**
     * Proxies are requested and the receiver is registered here, so both are in place before any
     * connect call.
     */
    public BluetoothBrEdr(Context context){
        super(context);
        getA2dpProfileProxy();
        getHeadsetProfileProxy();
        registerReceiver();
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    private BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
            JL_Log.i(tag, "------------onServiceConnected--------profile = " + profile);
            // A null proxy is ignored and the matching pending flag is left as it was.
            if (bluetoothProfile == null) return;
            switch (profile) {
                case BluetoothProfile.A2DP: {
                    mBluetoothA2dp = (BluetoothA2dp) bluetoothProfile;
                    isGetA2dpProxy = false;
                }
                break;
                case BluetoothProfile.HEADSET: {
                    mBluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
                    isGetHeadsetProxy = false;
                }
                break;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            JL_Log.i(tag, "------------onServiceDisconnected--------profile = " + profile);
            switch (profile) {
                case BluetoothProfile.A2DP: {
                    mBluetoothA2dp = null;
                    isGetA2dpProxy = false;
                }
                break;
                case BluetoothProfile.HEADSET: {
                    mBluetoothHeadset = null;
                    isGetHeadsetProxy = false;
                }
                break;
            }
        }
    };

    /**
     * Returns true if the proxy is already held or a new request was accepted. A request is made
     * only when no proxy is held, an adapter exists and none is pending. An exception counts as
     * false, which also leaves the pending flag false.
     */
    protected boolean getA2dpProfileProxy() {
        boolean ret = mBluetoothA2dp != null;
        if (!ret && mBluetoothAdapter != null && !isGetA2dpProxy) {
            try {
                ret = mBluetoothAdapter.getProfileProxy(mainContext, mServiceListener, BluetoothProfile.A2DP);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isGetA2dpProxy = ret;
        }
        JL_Log.i(tag, "getA2dpProfileProxy :: ret = " + ret);
        return ret;
    }

    protected boolean getHeadsetProfileProxy() {
        boolean ret = mBluetoothHeadset != null;
        if (!ret && mBluetoothAdapter != null && !isGetHeadsetProxy) {
            try {
                ret = mBluetoothAdapter.getProfileProxy(mainContext, mServiceListener, BluetoothProfile.HEADSET);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isGetHeadsetProxy = ret;
        }
        JL_Log.i(tag, "getHeadsetProfileProxy :: ret = " + ret);
        return ret;
    }

    /**
     * Connects A2DP and then HFP for the profiles listed in the device's UUIDs and returns a
     * BluetoothProfile state. When A2DP answers CONNECTING the method returns at once, and HFP is
     * started later by checkConnectEdrState once A2DP reports CONNECTED. When both profiles run,
     * the HFP result replaces the A2DP one: A2DP already connected gives CONNECTED, then an HFP
     * answer of CONNECTING makes the method return CONNECTING. A device with neither profile
     * yields DISCONNECTED.
     */
    protected int connectA2dpAndHfp(BluetoothDevice device) {
        if(null == device) return BluetoothProfile.STATE_DISCONNECTED;
        int ret = BluetoothProfile.STATE_DISCONNECTED;
        if (BluetoothUtil.deviceHasA2dp(device)) {
            boolean isConnected = BluetoothUtil.isConnectedByA2dp(mBluetoothA2dp, device);
            if (!isConnected) {
                ret = BluetoothUtil.connectDeviceByA2dp(mBluetoothA2dp, device);
                // A2DP is still connecting, HFP is left for later
                if (ret == BluetoothProfile.STATE_CONNECTING) return ret;
            }else {
                ret = BluetoothProfile.STATE_CONNECTED;
            }
        }
        if (BluetoothUtil.deviceHasHfp(device)) {
            boolean isConnected = BluetoothUtil.isConnectedByHfp(mBluetoothHeadset, device);
            if (!isConnected) {
                ret = BluetoothUtil.connectDeviceByHfp(mBluetoothHeadset, device);
            }else {
                ret = BluetoothProfile.STATE_CONNECTED;
            }
        }
        return ret;
    }

    /**
     * True if either HFP or A2DP shows the device connected. A missing proxy triggers a request
     * and counts as not connected for this call, because the proxy arrives later through the
     * listener.
     */
    @Override
    public boolean isConnectedBrEdr(BluetoothDevice device) {
        if (!BluetoothUtil.isBluetoothEnable())
            return false;
        if (null == device) return false;
        boolean isConnected = false;
        if (mBluetoothHeadset == null) {
            getHeadsetProfileProxy();
        } else {
            isConnected = BluetoothUtil.isConnectedByHfp(mBluetoothHeadset, device);
        }
        if (!isConnected) {
            if (mBluetoothA2dp == null) {
                getA2dpProfileProxy();
            } else {
                isConnected = BluetoothUtil.isConnectedByA2dp(mBluetoothA2dp, device);
            }
        }
        return isConnected;
    }

    /**
     * Drives one connect attempt. An LE-only device, an already connected device or another device
     * already connecting ends the request at once. A paired device with known profiles connects
     * directly. A paired device without them fetches UUIDs and continues in the ACTION_UUID branch
     * of the receiver. An unpaired device is paired and continues in mOnPairDeviceCallback.
     */
    @Override
    public void connectBrEdrProfile(BluetoothDevice device, OnBtConnectCallback callback) {
        if (device == null) {
            JL_Log.e(tag, "connectBrEdrProfile :: device is null.");
            return;
        }
        // Registered before the checks below, so their rejections still reach this callback.
        addCallback(device, callback);
        if (BluetoothDevice.DEVICE_TYPE_LE == device.getType()) {
            notifyError(device, new BasicError(ErrorCode.ERR_INVALID_ARGS, "BLE device not support a2dp or hfp."));
            return;
        }
        if (isConnectedBrEdr(device)) {
            notifyConnectStatus(device, BluetoothProfile.STATE_CONNECTED);
            return;
        }
        if (getConnectingEdrDevice() != null) {
            // This error leaves the other device's attempt running, because
            // isConnectingEdr(device) is false for this device.
            notifyError(device, new BasicError(ErrorCode.ERR_CONNECTION_IN_PROGRESS, "The same type of connection is in progress.Please wait."));
            return;
        }
        // The slot is filled before any asynchronous step, so the pairing, SDP and broadcast paths
        // can match the device with isConnectingEdr(device).
        setConnectingEdrDevice(device);
        if (isPaired(device)) {
            if (device.getUuids() != null && (BluetoothUtil.deviceHasA2dp(device) || BluetoothUtil.deviceHasHfp(device))) {
                // The flag is still false here, so notifyConnectStatus does not clear the slot on
                // these immediate results; the explicit setConnectingEdrDevice(null) calls do it.
                int ret = connectA2dpAndHfp(device);
                if (ret != BluetoothProfile.STATE_DISCONNECTED) {
                    if (ret == BluetoothProfile.STATE_CONNECTING) {
                        // CONNECTING means the outcome comes later from the profile broadcasts.
                        isConnectingEdr = true;
                    }else if(ret == BluetoothProfile.STATE_CONNECTED) {
                        notifyConnectStatus(device, ret );
                        setConnectingEdrDevice(null);
                    }
                } else {
                    notifyConnectStatus(device, ret);
                    setConnectingEdrDevice(null);
                }
            } else {
                device.fetchUuidsWithSdp();
                isConnectingEdr = true;
            }
        } else {
            pairBtDevice(device, mOnPairDeviceCallback);
            isConnectingEdr = true;
        }
        // Each of the three waiting paths arms the timeout and reports CONNECTING to the callback.
        if(isConnectingEdr) {
            startEdrConnectingTimeoutTask(device);
            notifyConnectStatus(device, BluetoothProfile.STATE_CONNECTING);
        }
    }

    /**
     * Acts only while the device is still the one connecting. BOND_BONDED connects the profiles or
     * fetches UUIDs first, and BOND_NONE ends the attempt as DISCONNECTED. Other bond states, such
     * as BONDING, are ignored.
     */
    private OnPairDeviceCallback mOnPairDeviceCallback = new OnPairDeviceCallback() {
        @Override
        public void onResult(BluetoothDevice device, int bondState) {
            if(isConnectingEdr(device)) {
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    if (device.getUuids() != null && (BluetoothUtil.deviceHasA2dp(device) || BluetoothUtil.deviceHasHfp(device))) {
                        // A DISCONNECTED result ends the attempt at once, as it does when the
                        // device was already paired.
                        notifyConnectStatus(device, connectA2dpAndHfp(device));
                    } else {
                        device.fetchUuidsWithSdp();
                    }
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    notifyConnectStatus(device, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        }

        @Override
        public void onError(BluetoothDevice device, BasicError error) {
            if(isConnectingEdr(device)) {
                notifyError(device, error);
            }
        }
    };

    /**
     * Disconnects each profile the device lists, and a profile that is already disconnected counts
     * as success. When both profiles are listed, the HFP outcome becomes the returned value.
     */
    @Override
    public boolean disconnectBrEdrProfile(BluetoothDevice device) {
        boolean ret = false;
        if (device != null) {
            if (BluetoothUtil.deviceHasA2dp(device)) {
                ret = !BluetoothUtil.isConnectedByA2dp(mBluetoothA2dp, device);
                if (!ret) {
                    ret = BluetoothUtil.disconnectDeviceOnA2dp(mBluetoothA2dp, device);
                }
            }
            if (BluetoothUtil.deviceHasHfp(device)) {
                ret = !BluetoothUtil.isConnectedByHfp(mBluetoothHeadset, device);
                if (!ret) {
                    ret = BluetoothUtil.disconnectDeviceOnHfp(mBluetoothHeadset, device);
                }
            }
        }
        return ret;
    }

    /**
     * Closes the profile proxies, clears state and removes pending timeouts before unregistering
     * the receiver.
     */
    private void release() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }
        isGetA2dpProxy = false;
        isGetHeadsetProxy = false;
        mBluetoothA2dp = null;
        mBluetoothHeadset = null;
        isConnectingEdr = false;
        mConnectCallbackMap.clear();
        // Passing null removes every queued message and callback, including a pending timeout.
        if(null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        unregisterReceiver();
    }

    private void addCallback(BluetoothDevice device, OnBtConnectCallback callback) {
        // A null callback is skipped, so any existing entry for that address stays in place.
        if (device != null && callback != null)
            mConnectCallbackMap.put(device.getAddress(), callback);
    }

    private void removeCallback(BluetoothDevice device) {
        if (device != null) {
            if (mConnectCallbackMap.size() > 0) {
                mConnectCallbackMap.remove(device.getAddress());
            }
        }
    }

    /**
     * A CONNECTED or DISCONNECTED status for the connecting device ends the attempt by clearing
     * the flag, the timeout and the slot. CONNECTING, or a status for any other device, leaves the
     * attempt running. The callback is looked up when the posted runnable runs on mainHandler, not
     * when this method is called.
     */
    private void notifyConnectStatus(BluetoothDevice device, int status) {
        if (null == device) return;
        if (isConnectingEdr(device) && (status == BluetoothProfile.STATE_CONNECTED || status == BluetoothProfile.STATE_DISCONNECTED)) {
            isConnectingEdr = false;
            stopEdrConnectingTimeoutTask();
            setConnectingEdrDevice(null);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnBtConnectCallback callback = mConnectCallbackMap.get(device.getAddress());
                if (callback != null) {
                    callback.onConnectStatus(device, OnBtConnectCallback.PROTOCOL_BREDR, null, status);
                }
            }
        });
    }

    /**
     * Any error for the connecting device ends its attempt, in the same way a final status does.
     */
    private void notifyError(BluetoothDevice device, BasicError error) {
        if (null == device) return;
        if (null == error) return;
        if (isConnectingEdr(device)) {
            isConnectingEdr = false;
            stopEdrConnectingTimeoutTask();
            setConnectingEdrDevice(null);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnBtConnectCallback callback = mConnectCallbackMap.get(device.getAddress());
                if (callback != null) {
                    callback.onError(device, OnBtConnectCallback.PROTOCOL_BREDR, null, error);
                }
            }
        });
    }

    private void startEdrConnectingTimeoutTask(BluetoothDevice device) {
        stopEdrConnectingTimeoutTask();
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CONNECT_EDR_TIMEOUT;
        msg.obj = device;
        // The delay is the configured seconds times 1000, so 10 seconds gives 10000 ms. Restarting
        // replaces any earlier timeout.
        mHandler.sendMessageDelayed(msg, mConnectConfigure.getConnectTimeoutSec() * 1000);
    }

    private void stopEdrConnectingTimeoutTask() {
        mHandler.removeMessages(MSG_CONNECT_EDR_TIMEOUT);
    }

    /**
     * Maps each action to an event code: 0 for an HFP state change, 1 for an A2DP state change, 2
     * for A2DP playing and 3 for UUIDs.
     */
    private class BrEdrReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (CommonUtil.isTextEmpty(action)) return;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) return;
            // An action outside the four keeps -1 and matches no case in the second switch.
            int event = -1;
            switch (action){
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    event = 0;
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    event = 1;
                    break;
                case BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED:
                    event = 2;
                    break;
                case BluetoothDevice.ACTION_UUID:
                    event = 3;
                    break;
            }
            int state = -1;
            switch (event) {
                case 0: {
                    state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    // A broadcast without EXTRA_STATE is dropped before any handling.
                    if (state == -1) break;
                    JL_Log.i(tag, "onReceive: hfp ACTION_CONNECTION_STATE_CHANGED device : " + BluetoothUtil.printBtDeviceInfo(device) + ", state : " + state);
                    // The connect attempt is settled before onHfpStatus sees the change; the A2DP
                    // branch below uses the same order.
                    checkConnectEdrState(device, state);
                    onHfpStatus(device, state);
                }
                break;
                case 1: {
                    state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    if (state == -1) break;
                    JL_Log.i(tag, "onReceive: a2dp ACTION_CONNECTION_STATE_CHANGED device : " + BluetoothUtil.printBtDeviceInfo(device) + ", state : " + state);
                    checkConnectEdrState(device, state);
                    onA2dpStatus(device, state);
                }
                break;
                case 2: {
                    state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    if (state == -1) break;
                    // The playing state is only logged.
                    JL_Log.i(tag, "onReceive: a2dp ACTION_PLAYING_STATE_CHANGED device : " + BluetoothUtil.printBtDeviceInfo(device) + ", state : " + state);
                }
                break;
                case 3: {
                    Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    if (uuids == null) {
                        // Subclasses are told about the missing UUIDs, and a pending attempt for
                        // this device ends as DISCONNECTED.
                        onDeviceUuidsDiscovery(device, null);
                        JL_Log.w(tag, "onReceive: ACTION_UUID : [" + BluetoothUtil.printBtDeviceInfo(device) + "] no uuids");
                        if (isConnectingEdr(device)) {
                            notifyConnectStatus(device, BluetoothProfile.STATE_DISCONNECTED);
                        }
                        break;
                    }
                    ParcelUuid[] newParcelUuids = new ParcelUuid[uuids.length];
                    JL_Log.i(tag, "onReceive: ACTION_UUID : [" + BluetoothUtil.printBtDeviceInfo(device) + "]\n");
                    for (int i = 0; i < uuids.length; i++) {
                        // Each entry is rebuilt as a ParcelUuid from its string form.
                        newParcelUuids[i] = ParcelUuid.fromString(uuids[i].toString());
                        JL_Log.d(tag, "uuid : " + newParcelUuids[i].toString() + "\n");
                    }
                    JL_Log.i(tag, "==================================================================\n");
                    // A connect attempt that was waiting on SDP for this device goes on to the
                    // profiles found: CONNECTED or DISCONNECTED ends it, CONNECTING waits for the
                    // profile broadcasts.
                    if (isConnectingEdr(device)) {
                        notifyConnectStatus(device, connectA2dpAndHfp(device));
                    }
                    // Subclasses get the UUID list only after the pending connect attempt has been
                    // started.
                    onDeviceUuidsDiscovery(device, newParcelUuids);
                }
                break;
            }
        }
    }

    private void registerReceiver() {
        if (mBrEdrReceiver == null) {
            mBrEdrReceiver = new BrEdrReceiver();
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_UUID);
            intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            mainContext.registerReceiver(mBrEdrReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        if (mBrEdrReceiver != null) {
            mainContext.unregisterReceiver(mBrEdrReceiver);
            mBrEdrReceiver = null;
        }
    }

    /**
     * Needs both the flag and a device match, so a stored slot alone, as after an immediate
     * result, does not count as connecting.
     */
    protected boolean isConnectingEdr(BluetoothDevice device) {
        return isConnectingEdr && BluetoothUtil.deviceEquals(device, getConnectingEdrDevice());
    }

    private void checkConnectEdrState(BluetoothDevice device, int state){
        // Only final states pass, so CONNECTING and DISCONNECTING broadcasts change nothing. An
        // A2DP CONNECTED broadcast during an attempt reports CONNECTED and ends the attempt, then
        // starts HFP; the HFP outcome is no longer tied to the attempt or the timeout.
        if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
            // Read first, because notifyConnectStatus clears the connecting state.
            boolean isConnecting = isConnectingEdr(device);
            notifyConnectStatus(device, state);
            // CONNECTED from one profile while still connecting starts the remaining profile.
            if(state == BluetoothProfile.STATE_CONNECTED && isConnecting){
                connectA2dpAndHfp(device);
            }
        }
    }
}
