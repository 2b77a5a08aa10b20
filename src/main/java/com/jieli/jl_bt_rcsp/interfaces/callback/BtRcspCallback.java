/*
 * Implements every OnRcspCallback method with an empty body, so a subclass overrides only the
 * events it cares about and the rest are ignored. IBluetoothRcspOp.registerOnRcspCallback and
 * unregisterOnRcspCallback take this type, not the bare interface.
 */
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
public abstract class BtRcspCallback implements OnRcspCallback {

    /**
     * Errors are dropped silently unless a subclass overrides this.
     */
    @Override
    public void onError(BaseError error) {

    }

    @Override
    public void onDeviceDataCmd(BluetoothDevice device, DataCmd dataCmd) {

    }

    @Override
    public void onVolumeChange(VolumeInfo volumeInfo) {

    }

    @Override
    public void onEqChange(EqInfo eqInfo) {

    }

    @Override
    public void onPlayModeChange(PlayModeInfo modeInfo) {

    }

    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {

    }

    @Override
    public void onDeviceModeChange(byte showMode) {

    }

    @Override
    public void onMusicChange(MusicInfo musicInfo) {

    }

    @Override
    public void onMusicStatusChange(MusicStatusInfo musicStatusInfo) {

    }

    /**
     * Mandatory-upgrade notices are ignored by default, so a subclass must override this to react
     * to a device that needs upgrading.
     */
    @Override
    public void onMandatoryUpgrade(BluetoothDevice device) {

    }

    @Override
    public void onAdapterStatus(boolean bEnabled) {

    }

    @Override
    public void onAdvChange(ADVInfoResponse advInfo) {

    }

    @Override
    public void onAdvBroadcast(BroadcastMessage message) {

    }

    /**
     * Nothing reacts by default when the device reports that opening advertising needs a reboot.
     */
    @Override
    public void onAdvNeedReboot() {

    }
}
