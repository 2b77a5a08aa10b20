package com.jieli.jl_bt_connect.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_connect.bean.BasicError;

/**
 * 配对结果回调
 */
public interface OnPairDeviceCallback {

    /**
     * 配对结果
     * @param device 设备
     * @param status 状态
     */
    void onResult(BluetoothDevice device, int status);

    /**
     * 错误信息
     * @param device 设备
     * @param error 错误信息
     */
    void onError(BluetoothDevice device, BasicError error);
}
