/*
 * Carries one connection-related event for a device and, when run, routes it to the listener
 * method that matches its type code: bonding, A2DP, HFP, SPP, BLE, overall device connection or
 * ACL link. The type constants select the branch in onCallback, and each branch passes the same
 * status integer through unchanged.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;
import java.util.UUID;

public class ConnectCallback extends BaseCallback {
    /**
     * 配对回调
     */
    public static final int TYPE_BOND = 1;
    /**
     * a2dp通道连接回调
     */
    public static final int TYPE_A2DP = 2;
    /**
     * hfp通道连接回调
     */
    public static final int TYPE_HFP = 3;
    /**
     * SPP通道连接回调
     */
    public static final int TYPE_SPP = 4;

    /**
     * BLE通道连接回调
     */
    public static final int TYPE_BLE = 5;

    /**
     * 设备连接回调
     */
    public static final int TYPE_DEVICE = 6;

    /**
     * 设备ACL状态连接回调
     */
    public static final int TYPE_ACL = 7;

    /**
     * One of the TYPE_ constants; a value outside 1 to 7 matches no case, so nothing is delivered.
     */
    private int type;
    private BluetoothDevice mDevice;
    private UUID mUUID;
    private int status;

    public ConnectCallback(HashSet<BtEventCallback> btEventCallbackSet, int type, BluetoothDevice device, int status) {
        // Event types other than SPP use this form; the UUID is left null, which matters only to
        // the SPP branch.
        this(btEventCallbackSet, type, device, null, status);
    }

    public ConnectCallback(HashSet<BtEventCallback> btEventCallbackSet, int type, BluetoothDevice device, UUID uuid, int status) {
        super(btEventCallbackSet);
        this.type = type;
        this.mDevice = device;
        this.mUUID = uuid;
        this.status = status;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        if (mDevice == null) return;
        switch (type) {
            case TYPE_A2DP:
                callback.onA2dpStatus(mDevice, status);
                break;
            case TYPE_BLE:
                callback.onBleConnection(mDevice, status);
                break;
            case TYPE_BOND:
                callback.onBondStatus(mDevice, status);
                break;
            case TYPE_SPP:
                // SPP status is reported per socket UUID, so an SPP event without one is skipped;
                // a TYPE_SPP event built with the four-argument constructor therefore reaches no
                // listener.
                if (mUUID == null) return;
                callback.onSppStatus(mDevice, mUUID, status);
                break;
            case TYPE_HFP:
                callback.onHfpStatus(mDevice, status);
                break;
            case TYPE_DEVICE:
                callback.onConnection(mDevice, status);
                break;
            case TYPE_ACL:
                callback.onBtDeviceConnectStatus(mDevice, status);
                break;
        }
    }
}
