/*
 * Runs BLE scans and classic discovery, each limited by a timeout that a Runnable posted on
 * mainHandler enforces. A BLE scan is tracked by isBleScanning and the scanner it started on. Each
 * result is either passed on unfiltered or, depending on the configured bleScanWay, parsed by
 * BluetoothUtil.checkBleScanData and dropped when no message comes back. Classic discovery is
 * driven by the adapter, and its start, end and found devices arrive as system broadcasts through
 * a receiver registered in the constructor. Both kinds report start and end through
 * onDiscoveryStatus with a transport constant, and finalize removes the pending timeouts and
 * unregisters the receiver.
 */
package com.jieli.jl_bt_connect.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jieli.jl_bt_connect.bean.BleScanMessage;
import com.jieli.jl_bt_connect.bean.BtConnectConfigure;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.JL_Log;

/**
 * 蓝牙扫描。<br/>BLE扫描(广播按配置的bleScanWay过滤)与经典蓝牙搜索
 */
public abstract class BluetoothDiscovery extends BluetoothBase {
    /**
     * The scanner the running BLE scan was started on; stopScan must go to the same one.
     */
    private BluetoothLeScanner mBleScanner;
    /**
     * Set on start and cleared on stop, which can happen on a caller thread, the main handler or
     * the scan callback. volatile makes each of those threads see the latest value.
     */
    private volatile boolean isBleScanning;
    private DiscoveryReceiver mDiscoveryReceiver;

    /**
     * Posted with the BLE timeout. Every stop and every restart of the limit removes it, so an old
     * timeout cannot end a later scan early.
     */
    private final Runnable mStopBleScanTask = new Runnable() {
        @Override
        public void run() {
            stopBleScan();
        }
    };

    private final Runnable mStopEdrScanTask = new Runnable() {
        @Override
        public void run() {
            stopEdrScan();
        }
    };

    public BluetoothDiscovery(Context context) {
        super(context);
        // Registering at construction means classic discovery events are seen even for discovery
        // not started through startEdrScan.
        registerReceiver();
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears pending timeouts and the receiver here. BluetoothPair's finalize calls this
        // through super.finalize after its own release.
        release();
        super.finalize();
    }

    /**
     * 开始BLE扫描
     *
     * @param timeoutMs 扫描时长(毫秒)
     * @return 是否开始
     */
    @Override
    public boolean startBleScan(long timeoutMs) {
        if (isBleScanning) {
            // A scan already runs: it only gets the new time limit.
            mainHandler.removeCallbacks(mStopBleScanTask);
            // Example: a scan started with 10000 ms that is asked again with 5000 ms now ends 5 s
            // after the second call, not after the first.
            mainHandler.postDelayed(mStopBleScanTask, timeoutMs);
            return true;
        }
        if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) return false;
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (null == scanner) return false;
        // Kept so stopBleScan calls stopScan on the same scanner and callback that started the
        // scan.
        mBleScanner = scanner;
        isBleScanning = true;
        // The start event is posted before startScan, so it reaches listeners before any result.
        onDiscoveryStatus(BluetoothDevice.TRANSPORT_LE, true);
        scanner.startScan(mScanCallback);
        // Arms the automatic stop. stopBleScan removes this task again, so a manual stop does not
        // leave it pending.
        mainHandler.postDelayed(mStopBleScanTask, timeoutMs);
        return true;
    }

    /**
     * 停止BLE扫描
     *
     * @return 是否停止了正在进行的扫描
     */
    @Override
    public boolean stopBleScan() {
        // With no scan running this returns false at once, so a timeout that fires after a manual
        // stop, or a second stop call, does nothing.
        if (!isBleScanning) return false;
        isBleScanning = false;
        mainHandler.removeCallbacks(mStopBleScanTask);
        // The scanner refuses calls while the adapter is off; the scan has ended with it then.
        if (mBluetoothAdapter.isEnabled()) {
            mBleScanner.stopScan(mScanCallback);
        }
        // Dropped so a later start fetches a fresh scanner from the adapter.
        mBleScanner = null;
        onDiscoveryStatus(BluetoothDevice.TRANSPORT_LE, false);
        return true;
    }

    @Override
    public boolean isBleScanning() {
        return isBleScanning;
    }

    /**
     * 开始经典蓝牙搜索, 状态与结果来自系统广播
     *
     * @param timeoutMs 搜索时长(毫秒)
     * @return 是否开始
     */
    @Override
    public boolean startEdrScan(long timeoutMs) {
        if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) return false;
        // When the adapter is already discovering, whoever started it, that discovery is adopted
        // and only gets the timeout. Otherwise startDiscovery must succeed. The start event comes
        // from the ACTION_DISCOVERY_STARTED broadcast, not from here.
        if (!mBluetoothAdapter.isDiscovering() && !mBluetoothAdapter.startDiscovery()) return false;
        mainHandler.removeCallbacks(mStopEdrScanTask);
        mainHandler.postDelayed(mStopEdrScanTask, timeoutMs);
        return true;
    }

    /**
     * 停止经典蓝牙搜索; 结束事件来自系统的ACTION_DISCOVERY_FINISHED广播
     *
     * @return 是否停止了正在进行的搜索
     */
    @Override
    public boolean stopEdrScan() {
        mainHandler.removeCallbacks(mStopEdrScanTask);
        // cancelDiscovery is tried only while discovering. The receiver then reports the end when
        // ACTION_DISCOVERY_FINISHED arrives.
        return isEdrScanning() && mBluetoothAdapter.cancelDiscovery();
    }

    @Override
    public boolean isEdrScanning() {
        return null != mBluetoothAdapter && mBluetoothAdapter.isDiscovering();
    }

    @Override
    public boolean isBtScanning() {
        return isBleScanning() || isEdrScanning();
    }

    @Override
    public boolean stopBtScan() {
        // Both stops run before the results are combined, so a running BLE scan does not keep the
        // classic search from being stopped, as a short-circuiting || would.
        boolean bleStopped = stopBleScan();
        boolean edrStopped = stopEdrScan();
        return bleStopped || edrStopped;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Without a filter way every device is reported, with no scan message.
            if (mConnectConfigure.getBleScanWay() == BtConnectConfigure.BLE_SCAN_WAY_NONE) {
                onDiscovery(device, null);
                return;
            }
            ScanRecord record = result.getScanRecord();
            // A result without a scan record passes null to the parser. A null message means the
            // advert did not match, and the device is not reported.
            BleScanMessage message = BluetoothUtil.checkBleScanData(mConnectConfigure, null == record ? null : record.getBytes());
            if (null != message) {
                onDiscovery(device, message);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            JL_Log.w(tag, "onScanFailed : " + errorCode);
            // Clears the scanning flag and timeout and reports the end, so a failed scan does not
            // stay marked as running.
            stopBleScan();
        }
    };

    private class DiscoveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) return;
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                onDiscoveryStatus(BluetoothDevice.TRANSPORT_BREDR, true);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery can finish because of the timeout, a cancel or the system. Any of
                // these removes a still-pending timeout so it cannot cancel a later search.
                mainHandler.removeCallbacks(mStopEdrScanTask);
                onDiscoveryStatus(BluetoothDevice.TRANSPORT_BREDR, false);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Each classic result is reported with the device from EXTRA_DEVICE and no scan
                // message.
                onDiscovery(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            }
        }
    }

    private void registerReceiver() {
        // The null check keeps the receiver from being registered twice. unregisterReceiver resets
        // the field so it can be registered again.
        if (null == mDiscoveryReceiver) {
            mDiscoveryReceiver = new DiscoveryReceiver();
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            mainContext.registerReceiver(mDiscoveryReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (null != mDiscoveryReceiver) {
            mainContext.unregisterReceiver(mDiscoveryReceiver);
            mDiscoveryReceiver = null;
        }
    }

    private void release() {
        // Removes both timeout tasks before the receiver goes, so neither fires on a released
        // object.
        mainHandler.removeCallbacks(mStopBleScanTask);
        mainHandler.removeCallbacks(mStopEdrScanTask);
        unregisterReceiver();
    }
}
