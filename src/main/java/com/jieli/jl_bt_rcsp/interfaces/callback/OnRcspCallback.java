package com.jieli.jl_bt_rcsp.interfaces.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_rcsp.data.model.BroadcastMessage;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.DataCmd;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicStatusInfo;
import com.jieli.jl_bt_rcsp.data.model.device.PlayModeInfo;
import com.jieli.jl_bt_rcsp.data.model.device.VolumeInfo;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;

/**
 * 设备通用回调
 */
public interface OnRcspCallback {

    /**
     * 当产生错误信息
     *
     * @param error 错误信息 {@link BaseError}
     */
    void onError(BaseError error);

    /**
     * 当接收到设备数据指令
     *
     * @param device  蓝牙设备
     * @param dataCmd 数据指令
     * @see DataCmd
     */
    void onDeviceDataCmd(BluetoothDevice device, DataCmd dataCmd);

    /**
     * 音量变化
     *
     * @param volumeInfo 音量信息 {@link VolumeInfo}
     */
    void onVolumeChange(VolumeInfo volumeInfo);

    /**
     * 当EQ信息发生变化
     *
     * @param eqInfo EQ信息 {@link EqInfo}
     */
    void onEqChange(EqInfo eqInfo);

    /**
     * 模式改变
     *
     * @param modeInfo 工作模式 {@link PlayModeInfo}
     */
    void onPlayModeChange(PlayModeInfo modeInfo);

    /**
     * 设备发送命令  类型为：2 or 3
     *
     * @param device  蓝牙设备信息 {@link BluetoothDevice}
     * @param command 指令 {@link CommandBase}
     */
    void onDeviceCommand(BluetoothDevice device, CommandBase command);

    /**
     * @param showMode showMode对照表{@link com.jieli.jl_bt_rcsp.constant.ShowMode}
     */
    void onDeviceModeChange(byte showMode);

    /**
     * 歌曲信息发生改变 {@link MusicInfo}
     *
     * @param musicInfo 歌曲信息
     */
    void onMusicChange(MusicInfo musicInfo);

    /**
     * 歌曲状态信息发生改变 {@link MusicStatusInfo}
     *
     * @param musicStatusInfo 歌曲信息状态
     */
    void onMusicStatusChange(MusicStatusInfo musicStatusInfo);

    /**
     * 需要强制升级
     *
     * @param device 设备信息 {@link BluetoothDevice}
     */
    void onMandatoryUpgrade(BluetoothDevice device);

    /**
     * 蓝牙状态发生改变
     *
     * @param bEnabled 是否开启
     */
    void onAdapterStatus(boolean bEnabled);


    /**
     * 当广播信息发生改变，蓝牙名称、音乐播放状态以及低功耗蓝牙的状态发生改变
     *
     * @param advInfo 设备信息 {@link ADVInfoResponse}
     */

    void onAdvChange(ADVInfoResponse advInfo);

    /**
     * 设备广播信息中报文内容
     *
     * @param message 广播设备得信息 {@link BroadcastMessage}
     */
    void onAdvBroadcast(BroadcastMessage message);


    /**
     * 开启广播后设备是否需要重启
     */
    void onAdvNeedReboot();

}
