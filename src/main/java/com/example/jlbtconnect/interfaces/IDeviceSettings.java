/*
 * Contract for the device settings screen. The view gets results for factory restore,
 * paired-record clearing and advertising changes, plus connection changes, broadcast messages,
 * errors and a reboot-needed notice. Its presenter starts those operations, refreshes battery and
 * advertising info, and switches the advertising broadcast on and off. Only isDeviceConnected and
 * getAdvInfo return values; the other presenter methods are void.
 */
package com.example.jlbtconnect.interfaces;

import android.bluetooth.BluetoothDevice;

import com.example.jlbtconnect.ui.base.BasePresenter;
import com.example.jlbtconnect.ui.base.BaseView;
import com.jieli.jl_bt_rcsp.data.model.BroadcastMessage;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;

public interface IDeviceSettings {
    interface IDeviceSettingsView extends BaseView<IDeviceSettingsPresenter> {
        void onError(int code, int opCode, String message); //错误信息回调
        void onRestoreSettings(int op); //恢复出厂设置
        void onClearPairedRecord(int op); //清除配对记录
        void onModifyResult(int op); //修改结果
        void onAdvInfo(ADVInfoResponse info, boolean isUpdate); //广播信息
        void onConnection(BluetoothDevice device, int status); //连接状态变化回调
        void onAdvBroadcast(BroadcastMessage message);
        void onNeedReboot(); //需要重启手表
    }

    /**
     * Each BaseView here is typed with the matching presenter interface, so the view and presenter
     * pair stays fixed at compile time.
     */
    interface IDeviceSettingsPresenter extends BasePresenter {
        void restoreSettings(); //恢复出厂
        void clearPairedRecord();//清除配对记录
        boolean isDeviceConnected(); //是否在连接状态
        ADVInfoResponse getAdvInfo(); //广播信息
        void updateBatteryQuantity(); //更新电量信息
        void updateAdvInfo(); //更新广播信息
        void modifyAdvInfo(int flag, byte[] advInfo); //修改广播信息
        void openAdvBroadcast();
        void closeAdvBroadcast();
    }
}
