/*
 * Keeps one process-wide cache that maps a Bluetooth device's address to the last device info
 * stored for it. Callers get the single instance from getInstance, then store, read or drop
 * entries. A null device makes update and remove do nothing and makes getDeviceInfo return null.
 */
package com.jieli.jl_bt_ota.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备状态管理: the device info of each device, keyed by address.
 */
public class DeviceStatusManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DeviceStatusManager instance;
    private final Map<String, TargetInfoResponse> mDeviceInfoMap = new HashMap<>();

    public static DeviceStatusManager getInstance() {
        if (null == instance) {
            synchronized (DeviceStatusManager.class) {
                if (null == instance) {
                    instance = new DeviceStatusManager();
                }
            }
        }
        return instance;
    }

    public TargetInfoResponse getDeviceInfo(BluetoothDevice device) {
        if (null == device) return null;
        return mDeviceInfoMap.get(device.getAddress());
    }

    public void updateDeviceTargetInfo(BluetoothDevice device, TargetInfoResponse info) {
        if (null == device) return;
        // A second update for the same address replaces the first, and a null info is stored as is
        // and read back as null.
        mDeviceInfoMap.put(device.getAddress(), info);
    }

    public void removeDeviceStatus(BluetoothDevice device) {
        if (null == device) return;
        mDeviceInfoMap.remove(device.getAddress());
    }
}
