/*
 * Owns one BluetoothConnect configured for BLE and finishes each BLE link before reporting it as
 * connected. When service discovery finds the service holding both the write and notification
 * characteristics, a runnable posted to the main-thread handler enables notifications. The
 * notification status callback then retries that step or requests the larger MTU, and the MTU
 * result reports STATE_CONNECTED or disconnects. init must be called with a live context before
 * getInstance, and the pending step in mNotifyCharacteristicRunnable is shared by the callbacks
 * and the runnable.
 */
package com.example.jlbtconnect.tool;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.example.jlbtconnect.util.Constant;
import com.example.jlbtconnect.util.Debug;
import com.jieli.jl_bt_connect.bean.BtConnectConfigure;
import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_connect.impl.BluetoothConnect;
import com.jieli.jl_bt_connect.util.BluetoothUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙连接管理
 */
public class BluetoothManager {
    private static final String TAG = "BluetoothManager";
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BluetoothManager instance;
    /**
     * Only a weak reference is held, and getInstance checks it on every call, so it throws once
     * the context is collected even if an instance exists.
     */
    private static WeakReference<Context> mainContext;

    private BluetoothConnect mBtConnect;
    private Handler mHandler;
    /**
     * Pending notification step for the device being set up: set on service discovery, cleared
     * once notifications are enabled, and reused to count retries. There is only one field, so a
     * later discovery replaces any earlier pending step.
     */
    private NotifyCharacteristicRunnable mNotifyCharacteristicRunnable;

    private BluetoothManager(Context context) {
        if (null == context) {
            throw new NullPointerException("BluetoothManager must call init at first.");
        }
        this.mBtConnect = new BluetoothConnect(context);
        BtConnectConfigure config = BtConnectConfigure.createDefault();
        config.setConnectWay(BtConnectConfigure.CONNECT_WAY_BLE);
        config.setBleScanWay(BtConnectConfigure.BLE_SCAN_WAY_QCY);
        // The MTU starts at 20 here; a request for Constant.BLE_MTU_MAX is sent only after
        // notifications are enabled.
        config.setMtu(20);
        mBtConnect.configure(config);
        mBtConnect.registerBtEventCallback(mBtEventCallback);
        // Main-looper handler, so the notification runnable and its retries run on the main
        // thread, including the 50 ms sleeps in tryToWriteDescriptor.
        mHandler = new Handler(context.getMainLooper());
    }

    public static void init(Context context) {
        mainContext = new WeakReference<>(context);
    }

    public static BluetoothManager getInstance() {
        if (null == mainContext || mainContext.get() == null) {
            throw new NullPointerException("You must call init at first.");
        }
        if (null == instance) {
            synchronized (BluetoothManager.class) {
                if (null == instance) {
                    instance = new BluetoothManager(BluetoothManager.mainContext.get());
                }
            }
        }
        return instance;
    }

    public BluetoothConnect getBtConnect() {
        return mBtConnect;
    }

    /**
     * After release, getBtConnect returns null, and callbacks or handler tasks still queued would
     * fail; the singleton is cleared, so the next getInstance builds a new one.
     */
    public void release() {
        if (mBtConnect != null) {
            mBtConnect.unregisterBtEventCallback(mBtEventCallback);
            mBtConnect.release();
            mBtConnect = null;
        }
        instance = null;
    }

    private BtEventCallback mBtEventCallback = new BtEventCallback() {
        @Override
        public void onAdapterStatus(boolean enable) {
            super.onAdapterStatus(enable);
        }

        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            super.onBleConnection(device, status);
            // 已连接状态要等通知使能及MTU协商完成后再上报
            if (status != BluetoothProfile.STATE_CONNECTED) {
                // Non-connected states pass straight through, so a link dropped partway through
                // setup is still reported.
                getBtConnect().onConnection(device, status);
            }
        }

        @Override
        public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> services) {
            super.onBleServiceDiscovery(device, status, services);
            // On a failed discovery no notification step starts, so STATE_CONNECTED is not
            // reported for this link.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService service : services) {
                    if (Constant.UUID_SERVICE.equals(service.getUuid())) {
                        // A service is used only if it carries both characteristics; the break
                        // stops at the first such service.
                        if (service.getCharacteristic(Constant.UUID_WRITE) != null
                                && service.getCharacteristic(Constant.UUID_NOTIFICATION) != null) {
                            mNotifyCharacteristicRunnable = new NotifyCharacteristicRunnable(device,
                                    Constant.UUID_SERVICE, Constant.UUID_NOTIFICATION);
                            mHandler.post(mNotifyCharacteristicRunnable);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean isEnabled) {
            super.onBleNotificationStatus(device, serviceUuid, characteristicUuid, isEnabled);
            if (mNotifyCharacteristicRunnable != null) {
                // Statuses for other devices or characteristics are ignored; only the step
                // recorded in mNotifyCharacteristicRunnable is acted on.
                if (BluetoothUtil.deviceEquals(device, mNotifyCharacteristicRunnable.getDevice())
                        && serviceUuid.equals(mNotifyCharacteristicRunnable.getServiceUUID())
                        && characteristicUuid.equals(mNotifyCharacteristicRunnable.getCharacteristicUUID())) {
                    if (isEnabled) {
                        // Cleared before the MTU request, so later statuses for the same
                        // characteristic no longer trigger retries.
                        mNotifyCharacteristicRunnable = null;
                        getBtConnect().requestBleMtu(device, Constant.BLE_MTU_MAX);
                    } else {
                        // retryNum starts at 0 and rises by one per disabled status. Re-posts
                        // happen at 1 through 5, so the runnable runs at most six times, and a
                        // failure seen with retryNum already at 5 disconnects.
                        int num = mNotifyCharacteristicRunnable.getRetryNum();
                        if (num < 5) {
                            mNotifyCharacteristicRunnable.setRetryNum(++num);
                            mHandler.post(mNotifyCharacteristicRunnable);
                        } else {
                            getBtConnect().disconnectBle(device);
                        }
                    }
                }
            }

        }

        @Override
        public void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) {

        }

        @Override
        public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
            super.onBleDataBlockChanged(device, block, status);
            // This MTU result is the only place the manager reports STATE_CONNECTED, which
            // completes the report held back in onBleConnection.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                getBtConnect().onConnection(device, BluetoothProfile.STATE_CONNECTED);
            } else {
                // A failed MTU step ends the link, as a failed notification step does.
                getBtConnect().disconnectBle(device);
            }
        }
    };

    /**
     * Turns on local notification for the characteristic, then writes the enable value to each of
     * its descriptors. Returns false if the GATT, service or characteristic is missing or local
     * notification setup fails. With descriptors present, the result is that of the last
     * descriptor write; with none, it is the setCharacteristicNotification result.
     */
    private boolean enableBLEDeviceNotification(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGatt bluetoothGatt = getBtConnect().getConnectedBleGatt(device);
        boolean ret;
        if (bluetoothGatt == null) {
            Debug.w(TAG, "bluetooth gatt is null....");
            return false;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(serviceUUID);
        if (gattService == null) {
            Debug.w(TAG, "bluetooth gatt service is null....");
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(characteristicUUID);
        if (gattCharacteristic == null) {
            Debug.w(TAG, "bluetooth characteristic is null....");
            return false;
        }
        ret = bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
        if (ret) {
            for (BluetoothGattDescriptor temp : gattCharacteristic.getDescriptors()) {
                ret = tryToWriteDescriptor(bluetoothGatt, temp, 0, false);
                if (!ret)
                    Debug.w(TAG, "tryToWriteDescriptor failed....");
            }
        } else {
            Debug.w(TAG, "setCharacteristicNotification is failed....");
        }
        Debug.w(TAG, "enableBLEDeviceNotification ret : " + ret);
        return ret;
    }

    // 设置描述符为通知使能并写入，失败时间隔50ms重试，最多3次
    private boolean tryToWriteDescriptor(BluetoothGatt bluetoothGatt,
                                         BluetoothGattDescriptor descriptor, int retry_cnt, boolean isSetValue) {
        // isSetValue true on entry means setValue already succeeded, so only the write is retried.
        if (!isSetValue) {
            isSetValue = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            Debug.i(TAG, "..descriptor : .setValue  ret : " + isSetValue);
            if (!isSetValue) {
                // retry_cnt counts failures per phase: going to 1 or 2 retries and going to 3
                // gives up, so each phase is tried three times.
                if (++retry_cnt < 3) {
                    Debug.i(TAG, "-tryToWriteDescriptor- : retryCount : " + retry_cnt + ", isSkipSetValue :  false");
                    SystemClock.sleep(50);
                    return tryToWriteDescriptor(bluetoothGatt, descriptor, retry_cnt, false);
                } else {
                    return false;
                }
            } else {
                // Reset so the write phase gets its own three attempts, not what the setValue
                // phase left over.
                retry_cnt = 0;
            }
        }
        if (isSetValue) {
            isSetValue = bluetoothGatt.writeDescriptor(descriptor);
            Debug.i(TAG, "..bluetoothGatt : .writeDescriptor  ret : " + isSetValue);
            if (!isSetValue) {
                if (++retry_cnt < 3) {
                    Debug.i(TAG, "-tryToWriteDescriptor- 2222 : retryCount : " + retry_cnt + ", isSkipSetValue :  true");
                    SystemClock.sleep(50);
                    return tryToWriteDescriptor(bluetoothGatt, descriptor, retry_cnt, true);
                } else {
                    return false;
                }
            }
        }
        return isSetValue;
    }

    /**
     * One notification step: its device and UUIDs let the status callback match it, and retryNum
     * counts how many times it has been re-posted.
     */
    private class NotifyCharacteristicRunnable implements Runnable {
        private BluetoothDevice mDevice;
        private UUID mServiceUUID;
        private UUID mCharacteristicUUID;
        private int retryNum = 0;

        public NotifyCharacteristicRunnable(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID) {
            mDevice = device;
            mServiceUUID = serviceUUID;
            mCharacteristicUUID = characteristicUUID;
        }

        public void setRetryNum(int num) {
            retryNum = num;
        }

        public int getRetryNum() {
            return retryNum;
        }

        public BluetoothDevice getDevice() {
            return mDevice;
        }

        public UUID getServiceUUID() {
            return mServiceUUID;
        }

        public UUID getCharacteristicUUID() {
            return mCharacteristicUUID;
        }

        @Override
        public void run() {
            // A true result only means the requests were issued; whether notifications came on
            // arrives later through onBleNotificationStatus.
            boolean ret = enableBLEDeviceNotification(mDevice, mServiceUUID, mCharacteristicUUID);
            Debug.w(TAG, "enableBLEDeviceNotification ===> " + ret);
            if (!ret) {
                // Failing to start the step ends the link at once; retries happen only on a
                // disabled status.
                getBtConnect().disconnectBle(mDevice);
            }
        }
    }
}
