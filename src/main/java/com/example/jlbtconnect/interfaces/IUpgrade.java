/*
 * Contract for the OTA upgrade screen. Its presenter lists upgrade files under a path, starts OTA
 * from a chosen file path, cancels it, and reports whether OTA is running and which device is
 * connected. The view receives the file list, OTA start, progress as a float per op code, cancel,
 * stop, errors and connection changes.
 */
package com.example.jlbtconnect.interfaces;

import android.bluetooth.BluetoothDevice;

import com.example.jlbtconnect.ui.base.BasePresenter;
import com.example.jlbtconnect.ui.base.BaseView;

import java.io.File;
import java.util.List;

public interface IUpgrade {
    interface IUpgradeView extends BaseView<IUpgradePresenter> {
        void onOtaError(int op, String data); //错误信息回调
        void onOtaProgress(int op, float progress); //OTA进度回调
        void onOtaStart(); //OTA启动回调
        void onOtaCancel(); //OTA取消回调
        void onOtaStop(); //OTA停止回调
        void handlerDeviceConnectStatus(BluetoothDevice device, int status); //连接状态变化回调
        void updateUpgradeFileList(List<File> upgradeFileList); //更新升级资源文件列表回调
    }

    interface IUpgradePresenter extends BasePresenter {
        boolean isOta(); //是否在OTA升级
        BluetoothDevice getConnectedDevice(); //当前连接设备
        void readUpgradeFileList(String filePath); //读取升级文件列表
        void startOta(String filepath); //启动OTA
        void cancelOta(); //取消OTA，如果OTA在校验中的话，则不能取消
    }
}
