/*
 * Keeps one shared cache, keyed by Bluetooth device address, of the target info and ADV info
 * replies last stored for each device. The update methods create the entry on first use through
 * obtainDeviceStatus. The read methods return null when the device, its entry or the wanted field
 * is missing. removeDeviceStatus drops one entry, and release drops all of them.
 */
package com.jieli.jl_bt_rcsp.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_rcsp.constant.RcspConstant;
import com.jieli.jl_bt_rcsp.data.model.DeviceStatus;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.TargetInfoResponse;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备状态管理: one process-wide cache of each device's target info and ADV info, keyed by
 * address. release() clears it and drops the instance.
 */
public class DeviceStatusManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance cannot hand another
     * thread a partly built instance.
     */
    private static volatile DeviceStatusManager instance;
    private final ConcurrentHashMap<String, DeviceStatus> mDeviceStatusMap = new ConcurrentHashMap<>();

    private DeviceStatusManager() {
    }

    public static DeviceStatusManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStatusManager.class) {
                if (instance == null) {
                    instance = new DeviceStatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * After this, the next getInstance builds a new, empty manager, while a reference kept from
     * before still points at the cleared old one.
     */
    public void release() {
        mDeviceStatusMap.clear();
        instance = null;
    }

    public DeviceStatus getDeviceStatus(BluetoothDevice device) {
        return null == device ? null : mDeviceStatusMap.get(device.getAddress());
    }

    public TargetInfoResponse getDeviceInfo(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return null == status ? null : status.getTargetInfo();
    }

    public ADVInfoResponse getAdvInfo(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return null == status ? null : status.getAdvInfo();
    }

    /**
     * Returns false when the device, its entry or its target info is null; otherwise it compares
     * the reported flag with the constant.
     */
    public boolean isMandatoryUpgrade(BluetoothDevice device) {
        TargetInfoResponse targetInfo = getDeviceInfo(device);
        return null != targetInfo && targetInfo.getMandatoryUpgradeFlag() == RcspConstant.FLAG_MANDATORY_UPGRADE;
    }

    public void updateDeviceTargetInfo(BluetoothDevice device, TargetInfoResponse targetInfo) {
        DeviceStatus status = obtainDeviceStatus(device);
        if (null != status) status.setTargetInfo(targetInfo);
    }

    public void updateDeviceAdvInfo(BluetoothDevice device, ADVInfoResponse advInfo) {
        DeviceStatus status = obtainDeviceStatus(device);
        if (null != status) status.setAdvInfo(advInfo);
    }

    public void removeDeviceStatus(BluetoothDevice device) {
        if (null != device) mDeviceStatusMap.remove(device.getAddress());
    }

    private DeviceStatus obtainDeviceStatus(BluetoothDevice device) {
        if (null == device) return null;
        // Filled from the main thread (target info) and the DataHandler thread (ADV info).
        DeviceStatus status = new DeviceStatus();
        // putIfAbsent makes get-or-create one atomic step. Two threads filling the same address
        // therefore share one DeviceStatus, instead of one replacing the other's entry and losing
        // its field. The freshly made object is simply dropped when an entry already exists.
        DeviceStatus old = mDeviceStatusMap.putIfAbsent(device.getAddress(), status);
        return null == old ? status : old;
    }
}
