/*
 * Reports device discovery events, chosen by the func code: a scan start or stop with its type, a
 * found device, or a found device with its BLE scan message.
 */
package com.jieli.jl_bt_connect.callback.runnable;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.bean.BleScanMessage;
import com.jieli.jl_bt_connect.callback.BtEventCallback;

import java.util.HashSet;

public class DiscoveryCallback extends BaseCallback {

    public static final int FUNC_STATUS = 1;
    public static final int FUNC_FOUND = 2;
    public static final int FUNC_FOUND_NEW = 3;

    /**
     * Selects the branch in onCallback; each branch reads only the fields it needs, so type and
     * isStart matter only for FUNC_STATUS.
     */
    private int func;
    private int type;
    private boolean isStart;
    private BluetoothDevice mDevice;
    private BleScanMessage mBleScanMessage;

    public DiscoveryCallback(HashSet<BtEventCallback> btEventCallbackSet, int func, int type, boolean isStart, BluetoothDevice device, BleScanMessage message) {
        super(btEventCallbackSet);
        this.func = func;
        this.type = type;
        this.isStart = isStart;
        this.mDevice = device;
        this.mBleScanMessage = message;
    }

    @Override
    public void onCallback(BtEventCallback callback) {
        // A func value other than 1, 2 or 3 matches no case, and the event is silently ignored.
        switch (func) {
            case FUNC_STATUS:
                callback.onDiscoveryStatus(type, isStart);
                break;
            case FUNC_FOUND:
                // Status events need no device, but both found events require one.
                if (mDevice != null)
                    callback.onDiscovery(mDevice);
                break;
            case FUNC_FOUND_NEW:
                // The scan message may be null and is passed through unchanged.
                if (mDevice != null)
                    callback.onDiscovery(mDevice, mBleScanMessage);
                break;
        }
    }
}
