/*
 * Static Bluetooth helpers for an Android app: a wrapping one-byte command sequence counter,
 * adapter and device checks, hidden framework calls reached by reflection, conversions between
 * colon-separated addresses, hex strings and byte arrays, and a four-byte local identifier. The
 * reflection helpers catch exceptions, print them and fall back to false, -1 or an empty string,
 * so callers get a default value instead of an exception. getVirtualAddress chains
 * getBluetoothMacAddress and addressConvertToByteArray, and getSystemConnectedBtDeviceList builds
 * on getBtAdapterConnectionState and isBTConnected. The sequence counter is static state shared by
 * all callers, with no locking.
 */
package com.jieli.jl_bt_rcsp.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.DataCmd;
import com.jieli.jl_bt_rcsp.data.model.parameter.DataParam;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 功能：工具类
 */
public class BluetoothUtil {
    private static final String TAG = "BluetoothUtil";

    /**
     * Next sequence number to hand out; autoIncSN keeps it in the range 0..255.
     */
    private static int sCmdSequence = 0;

    // 获取当前命令序号
    public static int getCmdSequence() {
        return sCmdSequence;
    }

    // 自动递增指令序号
    public static int autoIncSN() {
        int sequence = getCmdSequence();
        // The value from before the increment is returned, so when the counter is 255 the call
        // returns 255 and resets it to 0; successive calls yield 0, 1, ..., 255, 0.
        if (++sCmdSequence >= 256) {
            sCmdSequence = 0;
        }
        return sequence;
    }

    /**
     * 蓝牙是否打开。
     */
    public static boolean isBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (bluetoothAdapter != null) && (bluetoothAdapter.isEnabled());
    }

    // 是否支持蓝牙。
    public static boolean hasBle(Context context) {
        return null != context
                && null != context.getPackageManager()
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static BluetoothDevice getRemoteDevice(String devAddress) {
        // A malformed address returns null before the adapter is used; the catch below turns any
        // other failure into null as well.
        if (!BluetoothAdapter.checkBluetoothAddress(devAddress)) return null;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) return null;
        BluetoothDevice device = null;
        try {
            device = bluetoothAdapter.getRemoteDevice(devAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    public static boolean deviceEquals(BluetoothDevice device1, BluetoothDevice device2) {
        // Devices are compared by address string, so two distinct BluetoothDevice objects for the
        // same address count as equal; a null argument gives false.
        return null != device1 && null != device2 && device1.getAddress().equals(device2.getAddress());
    }

    public static boolean createBond(BluetoothDevice device, int transport) {
        boolean res = false;
        try {
            // createBond(int) is looked up as a declared method and made accessible; if it is
            // missing or the call throws, the exception is printed and false is returned.
            // transport is passed through unchanged.
            Method createBondMethod = BluetoothDevice.class.getDeclaredMethod("createBond", int.class);
            createBondMethod.setAccessible(true);
            res = (boolean) createBondMethod.invoke(device, transport);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    // 获取蓝牙适配器的连接状态，失败返回-1
    public static int getBtAdapterConnectionState(BluetoothAdapter adapter) {
        int res = -1;
        if (null == adapter) return res;
        try {
            // getConnectionState is reached through reflection; any failure leaves the result at
            // -1.
            Method getBtAdapterConnectionStateMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            getBtAdapterConnectionStateMethod.setAccessible(true);
            res = (int) getBtAdapterConnectionStateMethod.invoke(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean isBTConnected(BluetoothDevice btDevice) {
        boolean res = false;
        if (btDevice == null) return false;
        try {
            // isConnected is invoked through reflection; any failure leaves false.
            Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
            isConnected.setAccessible(true);
            res = (boolean) isConnected.invoke(btDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    // 获取手机系统已连接的设备
    public static List<BluetoothDevice> getSystemConnectedBtDeviceList() {
        List<BluetoothDevice> result = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Bonded devices are scanned only when the reported state is connected or
            // disconnected; the -1 from a failed lookup skips this step.
            int state = getBtAdapterConnectionState(adapter);
            if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                for (BluetoothDevice device : devices) {
                    if (isBTConnected(device)) {
                        result.add(device);
                    }
                }
            }
            // GATT-connected devices are merged in next, and devices already in the list are
            // skipped, which relies on BluetoothDevice equality.
            BluetoothManager bluetoothManager = (BluetoothManager) ContextUtil.getMainContext()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (null != bluetoothManager) {
                List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                if (null != devices) {
                    for (BluetoothDevice bluetoothDevice : devices) {
                        if (!result.contains(bluetoothDevice)) {
                            result.add(bluetoothDevice);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result becomes null rather than an empty list, so callers must check for null;
        // after an exception, whatever was already collected is returned.
        return result.size() > 0 ? result : null;
    }

    public static DataCmd createDataCmd(CommandBase cmdBase, byte[] data) {
        DataCmd cmd = null;
        // Returns null if either argument is null; otherwise the data bytes are wrapped in a
        // DataParam inside a new DataCmd.
        if (null != cmdBase && null != data) {
            DataParam param = new DataParam(data);
            cmd = new DataCmd(param);
        }
        return cmd;
    }

    /**
     * Uppercase hex digits, indexed by nibble value.
     */
    private final static char[] mChars = "0123456789ABCDEF".toCharArray();

    public static String hexDataConvertToAddress(byte[] data) {
        StringBuilder sb = new StringBuilder("");
        // Only exactly six bytes are formatted; null or any other length gives an empty string.
        // For example, {0x1A,0x2B,0x3C,0x4D,0x5E,0x6F} becomes "1A:2B:3C:4D:5E:6F".
        if (null != data && data.length == 6) {
            int bit;
            for (int i = 0; i < data.length; i++) {
                // Masking with 0xf0 before the shift discards sign extension, so a byte of 0xFF
                // gives index 15 instead of a negative index.
                bit = (data[i] & 0x0f0) >> 4;
                sb.append(mChars[bit]);
                bit = data[i] & 0x0f;
                sb.append(mChars[bit]);
                if (i != (data.length - 1)) {
                    sb.append(":");
                }
            }
        }
        return sb.toString();
    }

    public static byte[] hexStringConvertToByteArray(String hexString) {
        byte[] res = null;
        if (!TextUtils.isEmpty(hexString)) {
            // With odd-length input the last character is dropped, so "ABC" yields the single byte
            // 0xAB. Empty or null input returns null, and so does a pair that Integer.valueOf
            // cannot parse.
            int arraySize = hexString.length() / 2;
            res = new byte[arraySize];
            for (int i = 0; i < res.length; i++) {
                int start = 2 * i;
                int end = start + 2;
                if (end <= hexString.length()) {
                    String subStr = hexString.substring(start, end);
                    try {
                        // The mask and the byte cast keep the low eight bits, so "FF" is stored as
                        // -1.
                        res[i] = (byte) (Integer.valueOf(subStr, 16) & 0xff);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return res;
    }

    public static String printBtDeviceInfo(BluetoothDevice device) {
        // Formats name, type and address for logging, or returns "null" for a missing device.
        return null != device ? String.format(Locale.getDefault(), "device:{ name : %s,type : %d, address : %s }",
                device.getName(), device.getType(), device.getAddress())
                : "null";
    }

    @SuppressLint("HardwareIds")
    public static String getBluetoothMacAddress() {
        String macAddress = "";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != bluetoothAdapter) {
            // On API 23 and later, the address comes from calling getAddress on the adapter's
            // private mService field through reflection; if that fails, the empty string is
            // returned. Earlier versions use the public getAddress.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
                    mServiceField.setAccessible(true);
                    Object mService = mServiceField.get(bluetoothAdapter);
                    if (null != mService) {
                        Method address = mService.getClass().getMethod("getAddress");
                        macAddress = (String) address.invoke(mService);
                    }
                } catch (Exception e) {
                    // 反射获取失败时返回空地址
                }
            } else {
                macAddress = bluetoothAdapter.getAddress();
            }
        }
        return macAddress;
    }

    public static byte[] addressConvertToByteArray(String address) {
        byte[] res = null;
        // At least one colon is required. After the colons are removed, length / 2 must be 6, so
        // 12 characters such as "AA:BB:CC:DD:EE:FF" give {0xAA,0xBB,0xCC,0xDD,0xEE,0xFF}. With 13
        // characters the check also passes and the last character is ignored.
        if (!TextUtils.isEmpty(address) && address.contains(":")) {
            String addressStr = address.replace(":", "");
            byte[] data = new byte[addressStr.length() / 2];
            if (data.length == 6) {
                for (int i = 0; i < data.length; i++) {
                    int start = 2 * i;
                    int end = start + 2;
                    if (end <= addressStr.length()) {
                        String subStr = addressStr.substring(start, end);
                        try {
                            data[i] = (byte) (Integer.valueOf(subStr, 16) & 0xff);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
                res = data;
            }
        }
        return res;
    }

    public static byte[] getVirtualAddress() {
        byte[] address = new byte[4];
        boolean errorMac = false;
        String macAddress = BluetoothUtil.getBluetoothMacAddress();
        // An empty address, or one equal to the literal compared here, is treated as unusable, and
        // so is one that does not parse to six bytes.
        if (TextUtils.isEmpty(macAddress)
                || macAddress.equals("02:00:00:00:00:00")) {
            errorMac = true;
        } else {
            byte[] data = BluetoothUtil.addressConvertToByteArray(macAddress);
            if (null == data || data.length != 6) {
                errorMac = true;
            } else {
                // Bytes 2 to 5 of the address form the identifier, so AA:BB:CC:DD:EE:FF gives
                // {0xCC,0xDD,0xEE,0xFF}.
                System.arraycopy(data, 2, address, 0, 4);
            }
        }
        if (errorMac) {
            Random random = new Random();
            for (int i = 0; i < 4; i++) {
                // Without a usable address, each of the four bytes is the low byte of a random
                // non-negative int, so the result differs from call to call.
                address[i] = (byte) (random.nextInt(Integer.MAX_VALUE));
            }
        }
        return address;
    }

    /**
     * 检查device是否有该协议
     */
    public static boolean deviceHasProfile(BluetoothDevice device, UUID clientUuid) {
        // Returns false when Bluetooth is off, the UUID is null, the device is null, or the device
        // reports no UUIDs.
        if (!isBluetoothEnable()) {
            return false;
        }
        if (clientUuid == null) {
            return false;
        }
        if (TextUtils.isEmpty(clientUuid.toString())) {
            return false;
        }
        if (device != null) {
            ParcelUuid[] uuids = device.getUuids();// 获取设备的UUID数组
            if (uuids == null) {
                return false;
            }
            for (ParcelUuid uuid : uuids) {
                if (uuid != null) {
                    // UUIDs are matched by their string forms, and null entries in the array are
                    // skipped.
                    if (clientUuid.toString().equals(uuid.toString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
