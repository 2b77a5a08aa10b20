/*
 * Drives BLE scanning and connecting for the device list through the shared BluetoothConnect taken
 * from BluetoothManager. Scanning repeats on a main-thread handler: startScanBle runs mScanTask at
 * once, and the task scans and reposts itself until stopScanBle or destroy removes it. The event
 * callback, registered in start, forwards each LE scan start or stop, each discovered device and
 * each connection change to the view. destroy stops the scan, unregisters the callback and drops
 * the connection reference, which getBluetoothConnect fetches again on next use.
 */
package com.example.jlbtconnect.ui.fragments.device;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.example.jlbtconnect.interfaces.IDevices;
import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.util.Constant;
import com.example.jlbtconnect.util.Debug;
import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.bean.BleScanMessage;
import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_connect.callback.OnBtConnectCallback;
import com.jieli.jl_bt_connect.impl.BluetoothConnect;

import java.util.UUID;

/**
 * 设备扫描与连接Presenter
 */
public class DevicesPresenter implements IDevices.IDeviceConnectPresenter {
    private static final String TAG = "DevicesPresenter";
    /**
     * Scan events passed to IDeviceConnectView.handleScanEvent; the device is set only for
     * SCAN_EVENT_FOUND.
     */
    public static final int SCAN_EVENT_START = 1; //开始扫描
    public static final int SCAN_EVENT_STOP = 2; //扫描结束
    public static final int SCAN_EVENT_FOUND = 3; //发现设备

    private final Context mContext;
    private final IDevices.IDeviceConnectView mView;
    /**
     * Fetched lazily by getBluetoothConnect and set back to null in destroy.
     */
    private BluetoothConnect mBluetoothConnect;
    /**
     * Bound to the main looper, so each scan round runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts a scan of SCAN_TIMEOUT and comes back SCAN_INTERVAL_TIME later, until stopScanBle.
     */
    private final Runnable mScanTask = new Runnable() {
        @Override
        public void run() {
            // Without the scan permission the system would throw; the next round tries again.
            if (isScanPermitted()) {
                // Each round starts a scan lasting SCAN_TIMEOUT. The next round is posted right
                // after, so rounds begin SCAN_INTERVAL_TIME apart, counted from the start of the
                // scan.
                getBluetoothConnect().startBleScan(Constant.SCAN_TIMEOUT);
            }
            // The task reposts itself even without permission, so a permission granted later takes
            // effect on the next round.
            mHandler.postDelayed(this, Constant.SCAN_INTERVAL_TIME);
        }
    };

    public DevicesPresenter(Context context, IDevices.IDeviceConnectView view) {
        // Only the application context is kept; it is used for the permission check.
        mContext = context.getApplicationContext();
        mView = view;
    }

    @Override
    public void startScanBle() {
        // Removing any pending round first means a second startScanBle does not start a second
        // chain of rounds.
        mHandler.removeCallbacks(mScanTask);
        // Run directly so the first scan starts now rather than after a delay.
        mScanTask.run();
    }

    @Override
    public void stopScanBle() {
        // The pending round is removed before stopping, so no new scan is started after this call.
        mHandler.removeCallbacks(mScanTask);
        getBluetoothConnect().stopBleScan();
    }

    @Override
    public void connectDevice(BluetoothDevice device) {
        // The library stops a running scan before it connects.
        getBluetoothConnect().connect(device, mOnBtConnectCallback);
    }

    @Override
    public void disconnectDevice(BluetoothDevice device) {
        getBluetoothConnect().disconnect(device);
    }

    @Override
    public void start() {
        // Registration uses the lazily fetched connection, so it also works after destroy has
        // cleared the reference.
        getBluetoothConnect().registerBtEventCallback(mBtEventCallback);
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacks(mScanTask);
        // Nothing to stop or unregister if the connection was never fetched, or was already
        // dropped by an earlier destroy.
        if (null != mBluetoothConnect) {
            mBluetoothConnect.stopBleScan();
            mBluetoothConnect.unregisterBtEventCallback(mBtEventCallback);
            mBluetoothConnect = null;
        }
    }

    private BluetoothConnect getBluetoothConnect() {
        if (null == mBluetoothConnect) {
            mBluetoothConnect = BluetoothManager.getInstance().getBtConnect();
        }
        return mBluetoothConnect;
    }

    private boolean isScanPermitted() {
        // From Android 12 scanning needs BLUETOOTH_SCAN; below that it needs fine location.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION;
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private final BtEventCallback mBtEventCallback = new BtEventCallback() {
        @Override
        public void onDiscoveryStatus(int way, boolean isStart) {
            // Only LE discovery changes the status text; classic discovery events are ignored.
            if (way == BluetoothDevice.TRANSPORT_LE) {
                mView.handleScanEvent(isStart ? SCAN_EVENT_START : SCAN_EVENT_STOP, null);
            }
        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage scanMessage) {
            // Every discovery is forwarded, repeats included; the view drops devices it already
            // lists.
            mView.handleScanEvent(SCAN_EVENT_FOUND, device);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            mView.handleConnectionEvent(device, status);
        }
    };

    /**
     * The connection's own events reach the view through onConnection; failures are only logged.
     */
    private final OnBtConnectCallback mOnBtConnectCallback = new OnBtConnectCallback() {
        @Override
        public void onConnectStatus(BluetoothDevice device, int protocol, UUID uuid, int status) {
            // Status changes from the connect call are only logged here.
            Debug.i(TAG, "onConnectStatus : " + status);
        }

        @Override
        public void onReceiveBleData(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {

        }

        @Override
        public void onReceiveSppData(BluetoothDevice device, UUID uuid, byte[] data) {

        }

        @Override
        public void onError(BluetoothDevice device, int protocol, UUID uuid, BasicError error) {
            // A failed connect is only logged; the view is not told.
            Debug.e(TAG, "connect error : " + error);
        }
    };
}
