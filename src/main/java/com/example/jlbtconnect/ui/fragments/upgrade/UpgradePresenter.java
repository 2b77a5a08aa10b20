/*
 * Runs the OTA side of the upgrade screen: lists candidate firmware files, starts or cancels an
 * upgrade through an OTAManager and relays its progress to the view. It listens to BLE and SPP
 * connection events on the shared BluetoothConnect. Each connect schedules a mandatory-update
 * query on the main thread after one second, and start queries at once if a device is already
 * connected. destroy unregisters the listener and releases the OTA manager, so it must be the last
 * call.
 */
package com.example.jlbtconnect.ui.fragments.upgrade;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.jlbtconnect.interfaces.IUpgrade;
import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.tool.ota.OTAManager;
import com.example.jlbtconnect.util.Debug;
import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_connect.impl.BluetoothConnect;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.JL_Log;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.jieli.jl_bt_ota.tool.DeviceStatusManager;
import com.jieli.jl_common_lib.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 升级Presenter
 */
public class UpgradePresenter implements IUpgrade.IUpgradePresenter {

    private BluetoothConnect mBluetoothConnect;
    private OTAManager mOTAManager;
    private IUpgrade.IUpgradeView mView;
    /**
     * Bound to the main looper, so the delayed query runs on the UI thread regardless of which
     * thread delivered the connect event.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpgradePresenter(Context context, IUpgrade.IUpgradeView view) {
        mView = view;
        // The manager is given the application context, not the activity passed in.
        mOTAManager = new OTAManager(context.getApplicationContext());
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return getBluetoothConnect().getConnectedDevice();
    }

    @Override
    public void readUpgradeFileList(String filePath) {
        // A missing path gives an empty list, and a plain file gives a one-item list. A directory
        // gives up to five regular files in listFiles order, skipping subdirectories; a directory
        // of 7 files yields the first 5 found.
        if (FileUtil.checkFileExist(filePath)) {
            File file = new File(filePath);
            List<File> fileList = null;
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    fileList = new ArrayList<>();
                    for (File f : files) {
                        if (f.isFile()) {
                            fileList.add(f);
                            if (fileList.size() >= 5) {
                                break;
                            }
                        }
                    }
                }
            } else {
                fileList = new ArrayList<>();
                fileList.add(file);
            }
            // listFiles can return null, for example on an I/O error, leaving fileList null; the
            // view still gets an empty list.
            if (null == fileList) {
                fileList = new ArrayList<>();
            }
            mView.updateUpgradeFileList(fileList);
        } else {
            mView.updateUpgradeFileList(new ArrayList<>());
        }
    }

    @Override
    public boolean isOta() {
        return mOTAManager.isOTA();
    }

    @Override
    public void startOta(String filePath) {
        // The path must be set on the manager's options before startOTA is called.
        mOTAManager.getBluetoothOption().setFirmwareFilePath(filePath);
        mOTAManager.startOTA(mIUpgradeCallback);
    }

    @Override
    public void cancelOta() {
        mOTAManager.cancelOTA();
    }

    @Override
    public void start() {
        getBluetoothConnect().registerBtEventCallback(mBtEventCallback);
        // If no device is connected now, the query waits for the connect event handled in
        // handlerConnectStatusEvent.
        if (getBluetoothConnect().getConnectedDevice() != null) {
            mOTAManager.queryMandatoryUpdate(mMandatoryUpgradeCallback);
        }
    }

    @Override
    public void destroy() {
        destroyBluetoothConnect();
        // destroyBluetoothConnect has already released and nulled the manager, so this check finds
        // null.
        if (null != mOTAManager) {
            mOTAManager.release();
        }
    }

    private BluetoothConnect getBluetoothConnect() {
        if (null == mBluetoothConnect) {
            mBluetoothConnect = BluetoothManager.getInstance().getBtConnect();
        }
        return mBluetoothConnect;
    }

    private void destroyBluetoothConnect() {
        if (null != mBluetoothConnect) {
            mBluetoothConnect.unregisterBtEventCallback(mBtEventCallback);
            mBluetoothConnect = null;
        }
        if (null != mOTAManager) {
            mOTAManager.release();
            mOTAManager = null;
        }
    }

    private BtEventCallback mBtEventCallback = new BtEventCallback() {
        @Override
        public void onAdapterStatus(boolean isBluetoothOn) {
            super.onAdapterStatus(isBluetoothOn);
        }

        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            super.onBleConnection(device, status);
            JL_Log.i("zzc", "onBleConnection >> device : " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status);
            handlerConnectStatusEvent(device, status);
        }

        // SPP status uses the same handler as BLE, so a device reporting connected on both links
        // schedules two queries.
        @Override
        public void onSppStatus(BluetoothDevice device, UUID uuid, int status) {
            super.onSppStatus(device, uuid, status);
            handlerConnectStatusEvent(device, status);
        }
    };

    /**
     * Every status is passed to the view; only STATE_CONNECTED also schedules the query, posted
     * 1000 ms later.
     */
    private void handlerConnectStatusEvent(BluetoothDevice device, int status) {
        if (status == BluetoothProfile.STATE_CONNECTED) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked at run time because destroy may have nulled the manager during the
                    // delay.
                    if (null != mOTAManager) {
                        mOTAManager.queryMandatoryUpdate(mMandatoryUpgradeCallback);
                    }
                }
            }, 1000);
        }
        mView.handlerDeviceConnectStatus(device, status);
    }

    private IUpgradeCallback mIUpgradeCallback = new IUpgradeCallback() {
        @Override
        public void onStartOTA() {
            mView.onOtaStart();
        }

        @Override
        public void onProgress(int type, float progress) {
            mView.onOtaProgress(type, progress);
        }

        @Override
        public void onStopOTA() {
            mView.onOtaStop();
        }

        @Override
        public void onCancelOTA() {
            mView.onOtaCancel();
        }

        @Override
        public void onError(BaseError error) {
            // A null error is dropped without telling the view.
            if (null != error) {
                mView.onOtaError(error.getSubCode(), error.getMessage());
            }
        }
    };

    /**
     * A successful reply does nothing; only an error whose code is 0 leads to reading the cached
     * device info and logging its version fields.
     */
    private IActionCallback<TargetInfoResponse> mMandatoryUpgradeCallback = new IActionCallback<TargetInfoResponse>() {
        @Override
        public void onSuccess(TargetInfoResponse message) {

        }

        @Override
        public void onError(BaseError error) {
            if (null != error && error.getCode() == 0) {
                // Reads cached info for the connected device rather than the error; nothing is
                // logged when none is cached.
                TargetInfoResponse response = DeviceStatusManager.getInstance().getDeviceInfo(getConnectedDevice());
                if (null != response) {
                    Debug.i("ota", String.format(Locale.getDefault(), "device msg >> version : %d, version_name : %s, project_code : %s",
                            response.getVersionCode(), response.getVersionName(), response.getProjectCode()));
                }
            }
        }
    };
}
