/*
 * Adapts the OTA upgrade engine to the app's shared Bluetooth connection. The constructor
 * configures the engine and registers an event listener on the shared connection. The overridden
 * transport hooks then route connect, disconnect and send requests onto that connection.
 * Connection changes, incoming data and MTU changes arrive through the registered listener or the
 * per-connect callback and are passed back into the engine's onBtDeviceConnection,
 * onReceiveDeviceData and onMtuChanged. Each transport call uses BLE when the device has a GATT
 * and SPP on the configured RFCOMM UUID otherwise, and release unregisters the listener and drops
 * the cached connection.
 */
package com.example.jlbtconnect.tool.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.util.Constant;
import com.example.jlbtconnect.util.Debug;
import com.jieli.jl_bt_connect.bean.BasicError;
import com.jieli.jl_bt_connect.callback.BtEventCallback;
import com.jieli.jl_bt_connect.callback.OnBtConnectCallback;
import com.jieli.jl_bt_connect.callback.OnWriteDataCallback;
import com.jieli.jl_bt_connect.impl.BluetoothConnect;
import com.jieli.jl_bt_connect.util.BluetoothUtil;
import com.jieli.jl_bt_connect.util.CHexConverter;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.util.CHexConver;

import java.util.UUID;

/**
 * OTA升级管理类
 */
public class OTAManager extends BluetoothOTAManager {

    /**
     * Shared connection, fetched lazily by getBluetoothConnect and set back to null by release.
     */
    private BluetoothConnect mBluetoothConnect;

    /**
     * The configuration is applied before the listener is registered, and registering goes through
     * getBluetoothConnect, so constructing also fetches the shared connection.
     */
    public OTAManager(Context context) {
        super(context);
        BluetoothOTAConfigure configure = new BluetoothOTAConfigure();
        configure.setPriority(1);
        configure.setUseAuthDevice(false);
        configure.setBleIntervalMs(500);
        configure.setTimeoutMs(2000);
        configure.setMtu(20);
        configure.setScanFilterData("JLAISDK");
        configure.setUseJLServer(false);
        configure(configure);
        getBluetoothConnect().registerBtEventCallback(mBtEventCallback);
    }

    /**
     * Returns the cached connection, fetching it from BluetoothManager on first use or after
     * release has cleared it; a refetch after release does not register mBtEventCallback again.
     */
    private BluetoothConnect getBluetoothConnect() {
        if (null == mBluetoothConnect) {
            mBluetoothConnect = BluetoothManager.getInstance().getBtConnect();
        }
        return mBluetoothConnect;
    }

    /**
     * Unregisters before clearing so the listener stops receiving events; does nothing when no
     * connection is cached.
     */
    private void destroyBluetoothConnect() {
        if (null != mBluetoothConnect) {
            mBluetoothConnect.unregisterBtEventCallback(mBtEventCallback);
            mBluetoothConnect = null;
        }
    }

    /**
     * 获取连接成功的设备对象
     *
     * @return BluetoothDevice
     */
    @Override
    public BluetoothDevice getConnectedDevice() {
        return getBluetoothConnect().getConnectedDevice();
    }

    /**
     * 获取BLEgatt
     *
     * @return BluetoothGatt
     */
    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        return getBluetoothConnect().getConnectedBleGatt(getConnectedDevice());
    }

    /**
     * 连接蓝牙
     *
     * @param device 设备对象
     */
    @Override
    public void connectBluetoothDevice(BluetoothDevice device) {
        // Priority 0 connects over BLE; any other value connects over SPP using the RFCOMM UUID
        // from the shared connection's configuration. Both paths report back through
        // mOnBtConnectCallback.
        if (mBluetoothOption.getPriority() == 0) {
            getBluetoothConnect().connectBle(device, mOnBtConnectCallback);
        } else {
            getBluetoothConnect().connectSpp(device, getBluetoothConnect().getConfiguration().getRfCommUUID(), mOnBtConnectCallback);
        }
    }

    /**
     * 断开蓝牙
     *
     * @param device 设备对象
     */
    @Override
    public void disconnectBluetoothDevice(BluetoothDevice device) {
        // A GATT for the device means it is on BLE; otherwise it is treated as an SPP link and
        // closed on the configured RFCOMM UUID.
        if (getBluetoothConnect().getConnectedBleGatt(device) != null) {
            getBluetoothConnect().disconnectBle(device);
        } else {
            getBluetoothConnect().disconnectSpp(device, getBluetoothConnect().getConfiguration().getRfCommUUID());
        }
    }

    /**
     * 发送数据给蓝牙设备
     *
     * @param device 设备对象
     * @param data   发送数据
     * @return boolean
     */
    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        boolean ret;
        long startTime = System.currentTimeMillis();
        // On BLE the write is queued asynchronously and true is returned at once, so the result
        // only says the write was issued; its outcome goes to mOnWriteDataCallback, whose handlers
        // are empty. On SPP the write is synchronous and its own result is returned.
        if (getBluetoothConnect().getConnectedBleGatt(device) != null) {
            getBluetoothConnect().writeDataByBleAsync(device, Constant.UUID_SERVICE, Constant.UUID_WRITE, data, mOnWriteDataCallback);
            ret = true;
        } else {
            ret = getBluetoothConnect().writeDataBySppSync(device, getBluetoothConnect().getConfiguration().getRfCommUUID(), data);
        }
        // The logged elapsed time therefore covers only queuing for BLE but the whole write for
        // SPP.
        Log.e("JLOTAWatch", "发送数据结束" + (System.currentTimeMillis() - startTime) + ", 数据长度：" + data.length);
        return ret;
    }

    /**
     * 资源释放
     */
    @Override
    public void release() {
        // The engine is released first, then the listener is unregistered and the cached
        // connection dropped.
        super.release();
        destroyBluetoothConnect();
    }

    /**
     * Listener registered on the shared connection that turns its events into the engine's
     * callbacks.
     */
    private BtEventCallback mBtEventCallback = new BtEventCallback() {
        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            super.onBleConnection(device, status);
            // BLE connection changes and SPP status changes feed the same engine callback, so the
            // engine tracks one connection state whatever the transport.
            onBtDeviceConnection(device, status);
        }

        @Override
        public void onSppStatus(BluetoothDevice device, UUID sppUuid, int status) {
            super.onSppStatus(device, sppUuid, status);
            onBtDeviceConnection(device, status);
        }

        @Override
        public void onSppDataNotification(BluetoothDevice device, UUID uuid, byte[] data) {
            super.onSppDataNotification(device, uuid, data);
            Log.e("JLOTAWatch", "接收到数据SPP：[" + CHexConver.byte2HexStr(data, data.length) + "]");
            // Only data on the configured RFCOMM UUID is OTA traffic; data on other SPP channels
            // is logged but not handed to the engine.
            if (uuid.equals(getBluetoothConnect().getConfiguration().getRfCommUUID())) {
                onReceiveDeviceData(device, data);
            }
        }

        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data) {
            Log.e("JLOTAWatch", "接收到数据BLE：[" + CHexConver.byte2HexStr(data, data.length) + "]");
            super.onBleDataNotification(device, serviceUuid, characteristicsUuid, data);
            Debug.d(TAG, "onReceiveBleData :: device : " + BluetoothUtil.printBtDeviceInfo(device)
                    + ", serviceUUID : " + serviceUuid
                    + ", characteristicUUID : " + characteristicsUuid
                    + "\n, data : " + CHexConverter.byte2HexStr(data, data.length));
            // Only notifications from the service UUID on the notification characteristic are
            // passed on; for example, a notification from another characteristic of the same
            // service is only logged.
            if (Constant.UUID_SERVICE.equals(serviceUuid) && Constant.UUID_NOTIFICATION.equals(characteristicsUuid)) {
                onReceiveDeviceData(device, data);
            }
        }

        @Override
        public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
            super.onBleDataBlockChanged(device, block, status);
            // The engine takes a GATT, so the device's GATT is looked up here; the lookup returns
            // null when the device has no BLE link.
            onMtuChanged(getBluetoothConnect().getConnectedBleGatt(device), block, status);
        }

        @Override
        public void onError(BluetoothDevice device, BasicError error) {
            super.onError(device, error);
        }
    };

    /**
     * Per-connect callback passed to connectBle and connectSpp; it applies the same UUID filters
     * as the listener, so device data can reach the engine by either path.
     */
    private OnBtConnectCallback mOnBtConnectCallback = new OnBtConnectCallback() {
        @Override
        public void onConnectStatus(BluetoothDevice device, int type, UUID uuid, int status) {
            // Status changes for any other protocol type are ignored.
            if (type == PROTOCOL_BLE || PROTOCOL_SPP == type) {
                onBtDeviceConnection(device, status);
            }
        }

        @Override
        public void onReceiveSppData(BluetoothDevice device, UUID sppUuid, byte[] data) {
            if (sppUuid.equals(getBluetoothConnect().getConfiguration().getRfCommUUID())) {
                onReceiveDeviceData(device, data);
            }

        }

        @Override
        public void onReceiveBleData(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, byte[] data) {
            Debug.d(TAG, "onReceiveBleData :: device : " + BluetoothUtil.printBtDeviceInfo(device)
                    + ", serviceUUID : " + serviceUuid
                    + ", characteristicUUID : " + characteristicsUuid
                    + "\n, data : " + CHexConverter.byte2HexStr(data, data.length));
            if (Constant.UUID_SERVICE.equals(serviceUuid) && Constant.UUID_NOTIFICATION.equals(characteristicsUuid)) {
                onReceiveDeviceData(device, data);
            }
        }

        @Override
        public void onError(BluetoothDevice device, int type, UUID uuid, BasicError error) {
        }
    };

    private final OnWriteDataCallback mOnWriteDataCallback = new OnWriteDataCallback() {
        @Override
        public void onBleResult(BluetoothDevice device, UUID serviceUuid, UUID characteristicsUuid, int status, byte[] value) {

        }

        @Override
        public void onSppResult(BluetoothDevice device, UUID sppUuid, int status, byte[] value) {

        }
    };

    /**
     * Engine error events are not handled here.
     */
    @Override
    public void errorEventCallback(BaseError error) {

    }
}
