/*
 * Connects the EQ screen to the device through the BtRcspManager singleton. Requests that read or
 * write the EQ settings report back through one shared command callback. A registered RCSP
 * callback forwards device-side EQ changes to the view. start registers that callback, and destroy
 * unregisters it and drops the manager reference, which getBtRcspManager fetches again on its next
 * use.
 */
package com.example.jlbtconnect.ui.fragments.eq;

import com.example.jlbtconnect.interfaces.IDeviceEq;
import com.example.jlbtconnect.tool.rcsp.BtRcspManager;
import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.interfaces.callback.BtRcspCallback;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;

import java.util.Locale;

/**
 * 设备输出音效控制(示例应用)
 */
public class DeviceEqPresenter implements IDeviceEq.IDeviceEqPresenter {
    private IDeviceEq.IDeviceEqView mView;
    private BtRcspManager mBtRcspManager;


    private CommandCallback mDefaultCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(CommandBase command) {
            // Statuses 0 and 0x03 are not reported. Any other status reaches the view as error
            // code 12290, with the command id as the op code.
            if (command.getStatus() != 0 && command.getStatus() != 0x03) {
                mView.onError(12290, command.getId(),
                        String.format(Locale.getDefault(),"cmd[%d] response failure status : %d.", command.getId(), command.getStatus()));
            }
            // After a successful Command.CMD_SET_SYS_INFO response the settings are read back, so
            // the view shows what the device now holds.
            if (command.getStatus() == 0 && command.getId() == Command.CMD_SET_SYS_INFO) {
                requestEqInfo();
            }
        }

        @Override
        public void onErrCode(BaseError error) {
            // The view gets the sub code and the op code, while the message text quotes the main
            // code.
            mView.onError(error.getSubCode(), error.getOpCode(),
                    String.format(Locale.getDefault(), "cmd[%d] occurs an error : %s", error.getCode(), error.getMessage()));
        }
    };

    private final BtRcspCallback mBtRcspCallback = new BtRcspCallback() {
        @Override
        public void onEqChange(EqInfo info) {
            mView.onEqChanged(info);
        }
    };

    public DeviceEqPresenter(IDeviceEq.IDeviceEqView iDeviceEqView) {
        mView = iDeviceEqView;
    }

    private BtRcspManager getBtRcspManager() {
        // The manager is fetched lazily, so a call made after destroy fetches the singleton again.
        if (mBtRcspManager == null) {
            mBtRcspManager = BtRcspManager.getInstance();
        }
        return mBtRcspManager;
    }

    private void destroyBtRcspManager() {
        if (mBtRcspManager != null) {
            mBtRcspManager.unregisterOnRcspCallback(mBtRcspCallback);
            mBtRcspManager = null;
        }
    }

    @Override
    public void requestEqInfo() {
        getBtRcspManager().getEqInfo(mDefaultCallback);
    }

    @Override
    public void configureEq(byte mode, byte[] value) {
        EqInfo info = new EqInfo(mode, value);
        getBtRcspManager().configEqInfo(info, mDefaultCallback);
    }

    @Override
    public void resetConfig() {
        // Sends mode byte 0xFF, the same mode the slider path sends, with ten zero band values.
        configureEq((byte) 0xFF, new byte[10]);
    }

    @Override
    public void start() {
        getBtRcspManager().registerOnRcspCallback(mBtRcspCallback);
    }

    @Override
    public void destroy() {
        destroyBtRcspManager();
    }
}
