package com.jieli.jl_bt_rcsp.interfaces;

import com.jieli.jl_bt_rcsp.data.model.Config;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.interfaces.callback.BtRcspCallback;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;

/**
 * JL_RCSP通信接口
 */
public interface IBluetoothRcspOp {

    /**
     * 配置通信参数
     *
     * @param config 配置信息
     */
    void configure(Config config);


    /**
     * 注册/ 反注册 通用回调
     */
    void registerOnRcspCallback(BtRcspCallback callback);

    /**
     * Removes a callback registered with registerOnRcspCallback; pass the same instance that was
     * registered.
     */
    void unregisterOnRcspCallback(BtRcspCallback callback);


    /**
     * 异步发送指令
     *
     * @param command  待发送指令
     * @param timeout  发送后得超时时间 单位-毫秒
     * @param callback 回复结果
     */
    void sendCommandAsync(CommandBase command, int timeout, CommandCallback callback);


    /**
     * 发送指令回复
     *
     * @param command  待发送指令
     * @param callback 回复结果
     */
    void sendCommandResponse(CommandBase command, CommandCallback callback);

    /**
     * 清除配对记录
     *
     * @param callback 发送回调
     */
    void clearPairedRecord(CommandCallback callback);

    /**
     * 获取设备EQ信息
     *
     * @param callback 操作回调
     */
    void getEqInfo(CommandCallback callback);

    /**
     * 设置EQ 信息
     *
     * @param eqInfo   设备EQ信息
     * @param callback 操作回调
     */
    void configEqInfo(EqInfo eqInfo, CommandCallback callback);


    /**
     * 恢复出厂设置
     *
     * @param callback 操作回复
     */
    void restoreSettings(CommandCallback callback);


    /**
     * 发送重启设备命令
     *
     * @param callback 操作回调
     */
    void reboot(CommandCallback callback);

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //------------------------------Adv Operation---------------------------------------------

    /**
     * 获取设备广播信息
     *
     * @param type     操作类型
     * @param callback 操作回调
     * @see com.jieli.jl_bt_rcsp.constant.ADVInfoOpCode
     */
    void getAdvInfo(int type, CommandCallback callback);

    /**
     * 修改设备广播信息
     *
     * @param type     操作信息类型
     * @param content  待修改的内容
     * @param callback 操作回调
     * @see com.jieli.jl_bt_rcsp.constant.ADVInfoOpCode
     */
    void modifyAdvInfo(int type, byte[] content, CommandCallback callback);


    /**
     * 开启广播
     *
     * @param callback 操作回调
     */
    void openAdvBroadcast(CommandCallback callback);

    /**
     * Closes the broadcast opened by openAdvBroadcast; the result arrives through the callback,
     * not a return value.
     */
    void closeAdvBroadcast(CommandCallback callback);


}
