package com.example.jlbtconnect.headset;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A plain stand-in for the headset device (test scope), reached only through Robolectric's
 * Bluetooth shadows. This class is its radio and nothing more: it advertises, accepts the app's
 * GATT connection (service 0000A002 with write 00000001 and notify 00000002 plus its CCCD), lets
 * the app enable notifications, answers the MTU request, takes what the app writes, notifies back,
 * and answers an SPP (RFCOMM) link. What the bytes mean is for a subclass: they arrive in
 * {@link #onDataFromApp(byte[])} and leave through {@link #sendToApp(byte[])}.
 * <p>
 * Build it on the test's main thread with the phone's Bluetooth on. Robolectric gives every RFCOMM
 * connect the same socket, so keep one stand-in per test when the app uses SPP.
 */
public class HeadsetStandIn {
    public static final UUID UUID_SERVICE = UUID.fromString("0000a002-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Flags, then manufacturer data: VID 0x1234 low byte first and two free bytes, as the app's
     * QCY filter wants.
     */
    public static final byte[] QCY_ADVERT = {0x02, 0x01, 0x06, 0x05, (byte) 0xFF, 0x34, 0x12, 0x00, 0x00};
    /**
     * The largest ATT MTU this headset agrees to.
     */
    public static final int MAX_MTU = 512;

    private final String name;
    private final String address;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(UUID_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothSocket sppSocket;
    /**
     * What goes over the air reaches the phone on its main looper.
     */
    private final Handler air = new Handler(Looper.getMainLooper());
    private final List<byte[]> received = new ArrayList<>();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback appCallback;
    private volatile boolean notifying;
    private volatile int mtu = 23;

    public HeadsetStandIn(String name, String address) {
        this(name, address, QCY_ADVERT);
    }

    /**
     * @param advert the raw scan record it advertises
     */
    public HeadsetStandIn(String name, String address, byte[] advert) {
        this.name = name;
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice radio = shadowOf(device);
        radio.setName(name);
        radio.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        radio.setUuids(new ParcelUuid[]{new ParcelUuid(UUID_SPP)});
        radio.setGattConnectionInterceptor(this::acceptGatt);

        service.addCharacteristic(new BluetoothGattCharacteristic(UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID_CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);

        try {
            sppSocket = device.createRfcommSocketToServiceRecord(UUID_SPP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric's socket comes with no remote end; this headset is it.
        ReflectionHelpers.setField(sppSocket, "mDevice", device);
        listenSpp();

        // Advertising: in the results of every scan started from now on, and of those running.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advert), -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * @return whether the app has switched notifications on over the BLE link
     */
    public boolean isNotifying() {
        return notifying;
    }

    public int getMtu() {
        return mtu;
    }

    /**
     * @return each piece the app wrote (BLE write or SPP read), in order
     */
    public synchronized List<byte[]> getReceivedChunks() {
        return new ArrayList<>(received);
    }

    /**
     * @return all bytes the app wrote, joined
     */
    public synchronized byte[] getReceivedBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : received) {
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }

    /**
     * Where the bytes the app writes arrive, one piece at a time, on the app's writing thread
     * (BLE) or the stand-in's SPP reader. Override it to answer.
     */
    protected void onDataFromApp(byte[] chunk) {
    }

    /**
     * Sends bytes to the app: as notifications of at most MTU - 3 bytes while the BLE link has
     * them on, else over the SPP link. Delivered on the main looper.
     */
    public void sendToApp(byte[] data) {
        air.post(() -> {
            if (gatt != null && notifying) {
                int size = mtu - 3;
                for (int offset = 0; offset < data.length; offset += size) {
                    notifyCharacteristic.setValue(Arrays.copyOfRange(data, offset, Math.min(offset + size, data.length)));
                    appCallback.onCharacteristicChanged(gatt, notifyCharacteristic);
                }
            } else if (sppSocket.isConnected()) {
                try {
                    OutputStream out = shadowOf(sppSocket).getInputStreamFeeder();
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private void receive(byte[] chunk) {
        synchronized (this) {
            received.add(chunk);
        }
        onDataFromApp(chunk);
    }

    /**
     * A new GATT connection from the app: offer the service and accept the link a moment later,
     * as over the air. The stand-in sits between the phone's stack and the app's callback.
     */
    private void acceptGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt link = shadowOf(newGatt);
        appCallback = link.getGattCallback();
        link.setGattCallback(new Link());
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notifyCharacteristic);
        gatt = newGatt;
        notifying = false;
        air.post(() -> {
            shadowOf(device).setConnected(true);
            link.notifyConnection(address);
        });
    }

    /**
     * Reads what the app writes to the SPP socket, for as long as the process runs.
     */
    private void listenSpp() {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                InputStream in = shadowOf(sppSocket).getOutputStreamSink();
                int len;
                while ((len = in.read(buffer)) > 0) {
                    receive(Arrays.copyOf(buffer, len));
                }
            } catch (IOException ignored) {
                // the app's side of the link is gone
            }
        }, "headset spp " + address);
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * The callbacks this link uses, seen by the headset on their way to the app.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
                shadowOf(device).setConnected(false);
            }
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (UUID_CCCD.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int requested, int status) {
            mtu = Math.min(requested, MAX_MTU);
            appCallback.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (UUID_WRITE.equals(characteristic.getUuid())) {
                receive(characteristic.getValue().clone());
            }
            appCallback.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
