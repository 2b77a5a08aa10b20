/*
 * Passes device-settings actions from a settings view to the shared BtRcspManager and reports
 * their outcomes back to that view. Both the manager and its BluetoothConnect are fetched lazily,
 * the connection through the manager. Every command shares one response callback that turns
 * command status into error or result calls on the view. start registers the broadcast-data and
 * connection listeners. destroy unregisters them and drops both references, so a later call
 * fetches them afresh with no listeners attached.
 */
package com.example.jlbtconnect.ui.fragments.settings;

import android.bluetooth.BluetoothDevice;

import com.example.jlbtconnect.interfaces.IDeviceSettings;
import com.example.jlbtconnect.tool.rcsp.BtRcspManager;
import com.example.jlbtconnect.util.Debug;
import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_connect.impl.BluetoothConnect;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.constant.RcspConstant;
import com.jieli.jl_bt_rcsp.data.model.BroadcastMessage;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.ADVSysOpCmd;
import com.jieli.jl_bt_rcsp.data.model.command.SetADVInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.ADVSysOpResponse;
import com.jieli.jl_bt_rcsp.data.model.response.SetADVResponse;
import com.jieli.jl_bt_rcsp.interfaces.callback.BtRcspCallback;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;
import com.jieli.jl_bt_rcsp.tool.DeviceStatusManager;

import java.util.Locale;

/**
 * 设置Presenter
 */
public class DeviceSettingsPresenter implements IDeviceSettings.IDeviceSettingsPresenter {

    /**
     * Taken from the manager's connect helper rather than looked up separately; null until first
     * needed and again after destroy.
     */
    private BluetoothConnect mBtConnect;
    private BtRcspManager mBtRcspManager;
    private IDeviceSettings.IDeviceSettingsView mView;

    public DeviceSettingsPresenter(IDeviceSettings.IDeviceSettingsView view) {
        mView = view;
    }

    /**
     * Lazy so that destroy can null the field and a later call obtains the singleton again.
     */
    private BtRcspManager getBtRcspManager() {
        if (null == mBtRcspManager) {
            mBtRcspManager = BtRcspManager.getInstance();
        }
        return mBtRcspManager;
    }

    /**
     * Unregisters only the RCSP listener; the connection listener is removed by destroyBtConnect.
     */
    private void destroyBtRcspManager() {
        if (null != mBtRcspManager) {
            mBtRcspManager.unregisterOnRcspCallback(mBtRcspCallback);
            mBtRcspManager = null;
        }
    }

    private BluetoothConnect getBtConnect() {
        if (null == mBtConnect) {
            mBtConnect = getBtRcspManager().getBtConnectHelper();
        }
        return mBtConnect;
    }

    private void destroyBtConnect() {
        if (null != this.mBtConnect) {
            mBtConnect.unregisterBtEventCallback(mBtEventCallback);
            mBtConnect = null;
        }
    }

    @Override
    public boolean isDeviceConnected() {
        // Checks the device the connect helper currently reports, fetching the manager and helper
        // first if destroy cleared them.
        return BluetoothUtil.isBTConnected(getBtConnect().getConnectedDevice());
    }

    @Override
    public void openAdvBroadcast() {
        getBtRcspManager().openAdvBroadcast(mDefaultCallback);
    }

    @Override
    public void closeAdvBroadcast() {
        getBtRcspManager().closeAdvBroadcast(mDefaultCallback);
    }

    @Override
    public void updateAdvInfo() {
        // Asks with -1, where updateBatteryQuantity asks with 65; both share mDefaultCallback.
        getBtRcspManager().getAdvInfo(-1, mDefaultCallback);
    }

    @Override
    public void updateBatteryQuantity() {
        getBtRcspManager().getAdvInfo(65, mDefaultCallback);
    }

    @Override
    public ADVInfoResponse getAdvInfo() {
        // Returns the cached info for the current device; when none is cached it returns null and
        // starts a refresh, so callers must handle null.
        ADVInfoResponse advInfo = DeviceStatusManager.getInstance().getAdvInfo(getBtConnect().getConnectedDevice());
        if (null == advInfo) updateAdvInfo();
        return advInfo;
    }

    @Override
    public void modifyAdvInfo(int key, byte[] data) {
        getBtRcspManager().modifyAdvInfo(key, data, mDefaultCallback);
    }

    @Override
    public void restoreSettings() {
        getBtRcspManager().restoreSettings(mDefaultCallback);
    }

    @Override
    public void clearPairedRecord() {
        getBtRcspManager().clearPairedRecord(mDefaultCallback);
    }

    @Override
    public void start() {
        // The manager is fetched before the connect helper because the helper is taken from it.
        getBtRcspManager().registerOnRcspCallback(mBtRcspCallback);
        getBtConnect().registerBtEventCallback(mBtEventCallback);
    }

    @Override
    public void destroy() {
        destroyBtRcspManager();
        destroyBtConnect();
    }

    /**
     * Shared by every command this presenter sends. Status 0 goes on to the per-command dispatch,
     * status 3 is dropped silently, and any other status is reported through onError with 12290
     * and the command id. For example, status 2 on command 5 reports "cmd[5] response failure
     * status : 2.".
     */
    private CommandCallback mDefaultCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(CommandBase command) {
            int status = command.getStatus();
            if (status != 0 && status != 3) {
                mView.onError(12290, command.getId(),
                        String.format(Locale.getDefault(), "cmd[%d] response failure status : %d.", command.getId(), status));
            }
            if (status == 0) {
                // Only system-operation and settings commands produce view callbacks; other ids
                // with status 0 are ignored.
                switch (command.getId()) {
                    case Command.CMD_ADV_SYSTEM_OPERATION: {
                        ADVSysOpResponse response = ((ADVSysOpCmd) command).getResponse();
                        // A missing response ends handling quietly, with no view call.
                        if (null == response) return;
                        int result = response.getResult();
                        // Operations other than restore settings and clear paired record are
                        // ignored.
                        switch (response.getOp()) {
                            case RcspConstant.ADV_SYS_OP_RESTORE_SETTINGS: {
                                mView.onRestoreSettings(result);
                            }
                            break;

                            case RcspConstant.ADV_SYS_OP_CLEAR_PAIRED_RECORD: {
                                mView.onClearPairedRecord(result);
                            }
                            break;
                        }

                    }
                    break;

                    case Command.CMD_ADV_SETTINGS: {
                        SetADVResponse response = ((SetADVInfoCmd) command).getResponse();
                        if (null == response) return;
                        mView.onModifyResult(response.getResult());
                    }
                    break;
                }
            }
        }

        @Override
        public void onErrCode(BaseError error) {
            // The sub code is passed as the view's error code and the op code in the command-id
            // slot, while the message shows the main code.
            mView.onError(error.getSubCode(), error.getOpCode(),
                    String.format(Locale.getDefault(), "cmd[%d] occurs an error : %s", error.getCode(), error.getMessage()));
        }
    };

    private final BtEventCallback mBtEventCallback = new BtEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            mView.onConnection(device, status);
        }
    };

    private final BtRcspCallback mBtRcspCallback = new BtRcspCallback() {

        @Override
        public void onAdvChange(ADVInfoResponse info) {
            Debug.d("zzc", "onAdvChange : " + info);
            // isUpdate is true only for a non-null info with a null or empty key-settings list; a
            // null info still reaches the view, with false.
            boolean isUpdate = info != null
                    && (info.getKeySettingsList() == null || info.getKeySettingsList().size() == 0);
            mView.onAdvInfo(info, isUpdate);
        }

        @Override
        public void onAdvNeedReboot() {
            //设备需要重启应用最新配置
            mView.onNeedReboot();
        }

        @Override
        public void onAdvBroadcast(BroadcastMessage message) {
            //接收设备自定义广播数据
            mView.onAdvBroadcast(message);
        }
    };
}
