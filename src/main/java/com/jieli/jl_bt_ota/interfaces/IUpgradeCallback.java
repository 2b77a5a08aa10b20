package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

/**
 * OTA升级回调; called on the main thread.
 */
public interface IUpgradeCallback {
    void onStartOTA(); //OTA开始

    /**
     * @param type     0 while the file is checked, 1 while the firmware is sent
     * @param progress percentage, 0 to 100
     */
    void onProgress(int type, float progress); //OTA进度

    /**
     * Called after the reboot command succeeds; isOTA() is already false.
     */
    void onStopOTA(); //OTA结束

    void onCancelOTA(); //OTA取消

    /**
     * Called once the upgrade has ended, so isOTA() is false here.
     */
    void onError(BaseError error); //OTA失败
}
