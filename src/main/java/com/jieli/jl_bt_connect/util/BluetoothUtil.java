/*
 * Static Bluetooth helpers for Android. Most adapter and connection checks share one default
 * adapter that is fetched lazily and cached. BLE advertising data flows from checkBleScanData,
 * which finds manufacturer-specific entries, to parseBleScanMsg. That method picks the flag, hash
 * or QCY parser from the configured scan way and returns a BleScanMessage or null. Bonding,
 * A2DP/HFP connect and disconnect, and connection-state queries sit alongside. Several of them
 * call hidden framework methods by reflection and report any failure as false, 0, -1 or null
 * rather than throwing.
 */
package com.jieli.jl_bt_connect.util;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import com.jieli.bt.decryption.HashDecryption;
import com.jieli.jl_bt_connect.bean.BleScanMessage;
import com.jieli.jl_bt_connect.bean.BtConnectConfigure;

import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙公共方法
 */
public class BluetoothUtil {
    private static String TAG = BluetoothUtil.class.getSimpleName();

    /**
     * Cached default adapter. It stays null on devices without Bluetooth, so each later call asks
     * the system again.
     */
    private static BluetoothAdapter mBluetoothAdapter;

    /**
     * Fetches the default adapter only while the cache is empty; after the first non-null result
     * every caller reuses the same instance.
     */
    private static BluetoothAdapter getBluetoothAdapter() {
        if(null == mBluetoothAdapter) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter;
    }

    /**
     * 判断是否支持BLE蓝牙
     */
    public static boolean hasBle(Context context){
        // A null context gives false rather than throwing.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 判断是否开启蓝牙
     * @return boolean
     */
    public static boolean isBluetoothEnable(){
        BluetoothAdapter adapter = getBluetoothAdapter();
        // False when the device has no adapter, so callers can treat a missing adapter the same as
        // a switched-off one.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 开启蓝牙
     */
    public static boolean enableBluetooth() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if(null == adapter) return false;
        // An adapter that is already on returns true without asking the system to enable it again.
        boolean isEnabled = adapter.isEnabled();
        if(!isEnabled){
            // The result is the return value of enable(), not a fresh read of the adapter state,
            // so it shows whether the request was accepted rather than whether the adapter has
            // finished turning on.
            isEnabled = adapter.enable();
        }
        return isEnabled;
    }

    /**
     * 关闭蓝牙
     */
    public static boolean disableBluetooth(){
        BluetoothAdapter adapter = getBluetoothAdapter();
        if(null == adapter) return false;
        // Mirrors enableBluetooth: an adapter that is already off counts as success, otherwise the
        // result of disable() is returned.
        boolean isDisabled = !adapter.isEnabled();
        if(!isDisabled){
            isDisabled = adapter.disable();
        }
        return isDisabled;
    }

    /**
     * 获取蓝牙设备
     * @param address 蓝牙地址
     * @return BluetoothDevice
     */
    public static BluetoothDevice getRemoteDevice(String address){
        BluetoothAdapter adapter = getBluetoothAdapter();
        if(null == adapter) return null;
        try{
            // The framework rejects malformed address strings with an exception; that case, like a
            // missing adapter, ends as null.
            return adapter.getRemoteDevice(address);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 比较两台设备是否相等(根据蓝牙地址)
     * @param device1 设备
     * @param device2 设备
     * @return boolean
     */
    public static boolean deviceEquals(BluetoothDevice device1, BluetoothDevice device2){
        // Two null devices count as unequal; only two non-null devices with identical address
        // strings match.
        boolean isEquals = device1 != null && device2 != null;
        if(isEquals){
            isEquals = device1.getAddress().equals(device2.getAddress());
        }
        return isEquals;
    }

    /**
     * 输出蓝牙信息
     * @param device 蓝牙设备
     * @return  字符串
     */
    public static String printBtDeviceInfo(BluetoothDevice device){
        return null != device ? "name : " + device.getName() +
                " ,type : " + device.getType() + " ,address : " + device.getAddress() : "null";
    }
 
    /**
     * 检测广播数据包是否合法
     * @param config 配置
     * @param scanRecord 广播数据包
     * @return {@link BleScanMessage}
     */
    public static BleScanMessage checkBleScanData(BtConnectConfigure config, byte[] scanRecord) {
        // Walks the raw advertising record as length/type/data entries and hands each
        // manufacturer-specific payload to parseBleScanMsg. It returns the first payload that
        // parses and null otherwise; null or empty input also gives null.
        if (null == config || null == scanRecord || scanRecord.length <= 0) return null;
        int scanRecordLen = scanRecord.length;
        int advIndex = 0; // 广播中对应的索引
        BleScanMessage parseRet = null;
        // At least two bytes, the length byte and the type byte, must remain before an entry can
        // be read.
        while ((advIndex + 2) <= scanRecordLen) {
            int len = CHexConverter.byteToInt(scanRecord[advIndex]);
            // The length counts the type byte plus the data, so 0 or 1 means the entry holds no
            // data and parsing stops there.
            if (len <= 1) break;
            advIndex++;
            //EIR/AD数据标志
            int type = CHexConverter.byteToInt(scanRecord[advIndex]);
            // After the increment advIndex points at the type byte, and the entry occupies
            // advIndex to advIndex+len-1. For example, record {0x03, 0xFF, 0xAA, 0xBB} gives len 3
            // and advIndex 1, and 1+3 = 4 fits within 4 bytes.
            if ((advIndex + len) > scanRecordLen) {
                break;
            }
            // Type 0xFF is manufacturer-specific data. Its payload excludes the type byte, so in
            // the example above data becomes {0xAA, 0xBB}, copied from index 2.
            if (type == 0xFF) { //自定义
                byte[] data = new byte[len - 1];
                System.arraycopy(scanRecord, advIndex + 1, data, 0, data.length);
                parseRet = parseBleScanMsg(config, data);
                if (null != parseRet) {
                    return parseRet;
                }
            }
            // Skips the type byte and data to land on the next length byte; in the example
            // advIndex becomes 4 and the loop ends.
            advIndex += len;
        }
        // parseRet is only non-null inside the branch that returns at once, so reaching here
        // always yields null.
        return parseRet;
    }

    /**
     * 解析数据
     * @param config 配置项
     * @param scanRecord 广播包
     * @return {@link BleScanMessage}
     */
    private static BleScanMessage parseBleScanMsg(BtConnectConfigure config, byte[] scanRecord){
        if(null == config) return null;
        BleScanMessage parseRet = null;
        // A scan way that matches none of the four cases leaves the result null.
        switch (config.getBleScanWay()) {
            case BtConnectConfigure.BLE_SCAN_WAY_ALL: // 标识过滤, 不匹配时改用Hash过滤
                parseRet = parseWithFlagFilter(scanRecord);
                // The flag result is kept only if the configured filter and the parsed flag
                // content are both null, or both present with equal bytes. Otherwise the payload
                // is tried as a hash record, for example when no filter is set but the packet
                // carries flag content.
                if(null == parseRet || !((null == config.getFilterData() && null == parseRet.getFlagContent()) ||
                        (null != config.getFilterData() && null != parseRet.getFlagContent() && Arrays.equals(config.getFilterData(), parseRet.getFlagContent().getBytes())))){
                    parseRet = parseWithHashFilter(scanRecord);
                }
                break;
            case BtConnectConfigure.BLE_SCAN_WAY_FLAG: // 标识过滤
                BleScanMessage messageRet = parseWithFlagFilter(scanRecord);
                // Uses the same match rule as the combined mode but has no fallback: a mismatch
                // leaves the result null, and a null parse stays null.
                if(null == messageRet || (null == config.getFilterData() && null == messageRet.getFlagContent())||
                        (null != config.getFilterData() && null != messageRet.getFlagContent() && Arrays.equals(config.getFilterData(), messageRet.getFlagContent().getBytes()))){
                    parseRet = messageRet;
                }
                break;
            case BtConnectConfigure.BLE_SCAN_WAY_HASH: // Hash过滤
                parseRet = parseWithHashFilter(scanRecord);
                break;
            case BtConnectConfigure.BLE_SCAN_WAY_QCY: // qcy过滤
                parseRet = parseWithQcyFilter(scanRecord);
                break;
        }
        return parseRet;
    }

    /**
     * Tag过滤条件方式扫描出广播数据
     * @param scanRecord 广播数据
     * @return {@link BleScanMessage}
     */
    private static BleScanMessage parseWithFlagFilter(byte[] scanRecord){
        // Needs the 2-byte VID plus at least one more byte. The bytes after the VID are read as
        // nested length/type/content entries under the same bounds rules as checkBleScanData.
        if (null == scanRecord || scanRecord.length <= 2) return null;
        byte[] vid = new byte[2];
        System.arraycopy(scanRecord, 0, vid, 0, vid.length);
        // bytesToInt receives the second byte first, so the VID uses the byte order chosen by that
        // converter.
        int vidValue = CHexConverter.bytesToInt(vid[1], vid[0]);
        int advIndex = 0; // 广播中对应的索引
        int dataLength = scanRecord.length - vid.length;
        byte[] advData = new byte[dataLength];
        System.arraycopy(scanRecord, vid.length, advData, 0, advData.length);
        BleScanMessage message = null;
        while ((advIndex + 2) <= dataLength) {
            int len = CHexConverter.byteToInt(advData[advIndex]);
            if(len <= 1)  break;
            advIndex++;
            int type = CHexConverter.byteToInt(advData[advIndex]);
            // Entries that would run past the end of the payload stop parsing. The fields read so
            // far are kept.
            if ((advIndex + len) > dataLength) {
                break;
            }
            byte[] content = new byte[len - 1];
            System.arraycopy(advData, advIndex + 1, content, 0, content.length);
            // Advances past the type byte and content before the switch, so the next iteration
            // starts at the following length byte.
            advIndex+=len;
            // The message is created on the first well-formed entry. A payload with no valid
            // entries therefore returns null even though the VID was read.
            if(null == message){
                message = new BleScanMessage();
                message.setVid(vidValue);
            }

            // Unknown types are skipped. A repeated type overwrites the earlier value because each
            // case simply calls the setter again.
            switch (type){
                case 0x03:
                    // The first two bytes are the PID, read with the same byte swap as the VID,
                    // and the third byte set to 1 turns on showDialog. Shorter content is ignored.
                    if (content.length >= 3) { // pid+showDialog+other...
                        byte[] pidBytes = new byte[2];
                        System.arraycopy(content, 0, pidBytes, 0, pidBytes.length);
                        message.setPid(CHexConverter.bytesToInt(pidBytes[1], pidBytes[0])); // PID
                        int show = CHexConverter.byteToInt(content[2]); //是否需要弹框窗口
                        message.setShowDialog(show == 1);
                    }
                    break;
                case 0x01:
                    // The paired flag is taken only when the content is exactly one byte.
                    if(content.length == 1) {
                        message.setPairedFlag(CHexConverter.byteToInt(content[0])); //设备配对状态
                    }
                    break;
                case 0x02:
                    message.setPhoneVirtualAddress(content);
                    break;
                case 0x04:
                    // The first six bytes are the EDR address. The optional seventh byte holds its
                    // connection status and the optional eighth the left earbud battery, so
                    // shorter content sets only the fields it covers.
                    if (content.length >= 6) {
                        byte[] addressBytes = new byte[6];
                        System.arraycopy(content, 0, addressBytes, 0, addressBytes.length);
                        String address = CHexConverter.hexDataConvertToAddress(addressBytes);
                        message.setEdrAddr(address); //对方蓝牙地址
                        if(content.length >= 7) {
                            message.setEdrStatus(CHexConverter.byteToInt(content[6])); //对方蓝牙的连接状态
                            if(content.length >= 8) {
                                int leftQuantity = CHexConverter.byteToInt(content[7]);
                                // Bit 7 is the charging flag and bits 0-6 the level; for example
                                // 0x8A means charging at 10.
                                boolean isCharging = (leftQuantity >> 7 & 0x1) == 1;
                                message.setLeftCharging(isCharging);
                                message.setLeftDeviceQuantity(leftQuantity & 0x7F);
                            }
                        }
                    }
                    break;
                case 0x00:
                    // The flag text is decoded with the platform default charset, and the filter
                    // comparison in parseBleScanMsg encodes it back the same way.
                    message.setFlagContent(new String(content));
                    break;
            }
        }
        return message;
    }

    /**
     * Hash过滤条件方式扫描出广播数据
     * @param scanRecord 广播数据
     * @return {@link BleScanMessage}
     */
    private static BleScanMessage parseWithHashFilter(byte[] scanRecord){
        // The hash format has a fixed size: 2+2+2+1+6+1+1+1+1+1+3+8 = 29 bytes as listed below, so
        // any other length is rejected.
        if (null == scanRecord || scanRecord.length != 29) return null;

        ByteBuffer buffer = ByteBuffer.wrap(scanRecord);
        byte[] byte2 = new byte[2];
        //广播数据包格式: vid(2)+uid(2)+pid(2)+chipId(1)+edrAddr(6)+action(1)+leftQuantity(1)+rightQuantity(1)+chargingBinQuantity(1)+seq(1)+div(3)+hash(8)
        buffer.get(byte2);
        int vidValue = CHexConverter.bytesToInt(byte2[1], byte2[0]);//VID,16bit
        buffer.get(byte2);
        int uidValue = CHexConverter.bytesToInt(byte2[1], byte2[0]);//UID,16bit
        buffer.get(byte2);
        int pidValue = CHexConverter.bytesToInt(byte2[1], byte2[0]);//PID,16bit
        byte chipId = buffer.get();//ChipId,8bit
        // The type is the high nibble, e.g. 0x95 gives type 0x09 and version 0x05; the mask drops
        // the bits that sign extension sets for values 0x80 and up.
        int chipType = (chipId >> 4) & 0x0F; //芯片类型
        int version = (chipId & 0x0F); //芯片平台对应的类型,芯片版本

        byte[] edrAddressBytes = new byte[6];
        buffer.get(edrAddressBytes);
        String edrAddress = CHexConverter.hexDataConvertToAddress(edrAddressBytes);
        JL_Log.i(TAG, "parseWithHashFilter :: edrAddr = " + edrAddress);
        byte phoneAlarmByte = buffer.get();
        byte eDrStatusByte = buffer.get();
        // The left, right and charging-case bytes share one layout: bit 7 is the charging flag and
        // the low seven bits the level, e.g. 0x64 gives not charging, 100.
        int leftCharging = (eDrStatusByte >> 7) & 0x01 ;//蓝牙耳机的左耳是否正在充电
        int leftQuantity = eDrStatusByte & 0x7F;//蓝牙耳机的左耳电量
        byte rightQuantityByte = buffer.get();
        int rightCharging = (rightQuantityByte >> 7) & 0x01 ;//蓝牙耳机的右耳是否正在充电
        int rightQuantity = rightQuantityByte & 0x7F;//蓝牙耳机的右耳电量
        byte chargingBinQuantityByte = buffer.get();
        // The SEQ byte sits between the charging-case byte and the DIV bytes, so it must be read
        // here for the following reads to stay aligned.
        byte seqByte = buffer.get();//SEQ,8bit
        int chargingBinQuantity = chargingBinQuantityByte & 0x7F; //充电仓电量
        int chargingBin = (chargingBinQuantityByte >> 7) & 0x01 ;//充电仓是否正在充电
        byte[] divBytes = new byte[3];
        buffer.get(divBytes);//DIV,24bit
        byte[] hashBytes = new byte[8];
        ((Buffer) buffer.get(hashBytes)).rewind();//HASH,64bit
        byte[] realHash = new byte[16];
        int realHashLength = realHash.length;
        // The first 16 bytes run from the VID through the right earbud byte and are the input
        // checked against the trailing 8 hash bytes.
        System.arraycopy(scanRecord, 0, realHash, 0, realHashLength);
        // The key is built from the action, left, right and charging-case bytes, so changing any
        // of these fields changes the expected hash.
        byte[] key = new byte[]{phoneAlarmByte, eDrStatusByte, rightQuantityByte, chargingBinQuantityByte};

        byte[] realHashOut = new byte[16];
        // HashDecryption.decrypt fills realHashOut from the 16 input bytes and the 4-byte key; its
        // output length is assumed to be at least 16.
        HashDecryption.decrypt(realHash, realHash.length, key, key.length, realHashOut);
        byte[] auth = new byte[8];
        // 取解密结果的奇数位字节
        for(int i = 0; i < auth.length; i++){
            // Index 2*i+1 takes bytes 1, 3, 5 … 15 of the 16-byte output, giving the 8 bytes
            // compared with the transmitted hash.
            auth[i] = realHashOut[2 * i + 1];
        }

        //校验数据
        if (!Arrays.equals(hashBytes, auth)) {
            // A mismatch rejects the whole packet, so none of the fields parsed above reach the
            // caller.
            return null;
        }
        BleScanMessage message = new BleScanMessage();
        message.setVid(vidValue);
        message.setUid(uidValue);
        message.setPid(pidValue);
        message.setChipType(chipType);
        message.setVersion(version);
        // Messages that pass the hash check always ask for the dialog.
        message.setShowDialog(true);
        message.setEdrAddr(edrAddress);
        int seq = CHexConverter.byteToInt(seqByte);
        message.setSeq(seq);// seq
        int action = CHexConverter.byteToInt(phoneAlarmByte); //手机连接状态  待定
        message.setAction(action);// 蓝牙连接状态
        // The action byte is stored as both the action and the EDR status.
        message.setEdrStatus(action);
        message.setLeftCharging(leftCharging == 1);
        message.setLeftDeviceQuantity(leftQuantity);//蓝牙耳机的左耳电量
        message.setRightCharging(rightCharging == 1);
        message.setRightDeviceQuantity(rightQuantity);//蓝牙耳机的右耳电量
        message.setDeviceCharging(chargingBin == 1);//充电仓是否正在充电
        message.setChargingBinQuantity(chargingBinQuantity);// 充电仓仓内电量
        message.setHash(hashBytes);
        return message;
    }

    /**
     * qcy过滤条件方式扫描出广播数据
     * @param scanRecord 广播数据
     * @return {@link BleScanMessage}
     */
    private static BleScanMessage parseWithQcyFilter(byte[] scanRecord){
        // Only the VID is checked; on a match the whole payload, VID included, is kept unparsed as
        // custom data.
        if (null == scanRecord || scanRecord.length <= 2) return null;
        byte[] vid = new byte[2];
        System.arraycopy(scanRecord, 0, vid, 0, vid.length);
        int vidValue = CHexConverter.bytesToInt(vid[1], vid[0]);
        // The constant bytes are passed in their stored order, while the record's two bytes are
        // passed swapped.
        if(vidValue != CHexConverter.bytesToInt(BtConstant.QCY_VID[0], BtConstant.QCY_VID[1])) return null;
        BleScanMessage message = new BleScanMessage();
        message.setVid(vidValue);
        message.setCustomData(scanRecord);
        return message;
    }

    /**
     * 是否已经配对了
     * @param device 设备
     * @return boolean
     */
    public static boolean isPaired(BluetoothDevice device){
        // Only the bonded state counts; a device that is still bonding is reported as not paired.
        return null != device && BluetoothDevice.BOND_BONDED == device.getBondState();
    }

    /**
     * 配对
     * @param device 设备
     * @return boolean
     */
    public static boolean createBond(BluetoothDevice device){
        if(null != device){
            try {
                // Any exception from the bonding request is swallowed and reported as false.
                return device.createBond();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 取消配对
     * @param device 设备
     * @return boolean
     */
    public static boolean removeBond(BluetoothDevice device){
        if(null != device){
            Class<?> cls = device.getClass();
            try {
                // removeBond is looked up by name among public methods. A missing method, an
                // invocation failure or a null result all end in the catch block and give false.
                Method removeBondMethod = cls.getMethod("removeBond");
                return (Boolean)removeBondMethod.invoke(device);
            }catch (Exception e) {
                e.printStackTrace();
                JL_Log.e(TAG, "Invoke removeBond : " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * 蓝牙设备是否支持HFP协议
     * @param device 蓝牙设备
     * @return boolean
     */
    public static boolean deviceHasHfp(BluetoothDevice device){
        return deviceHasProfile(device, BtConstant.UUID_HFP);
    }

    /**
     * 蓝牙设备是否支持A2DP协议
     * @param device 蓝牙设备
     * @return boolean
     */
    public static boolean deviceHasA2dp(BluetoothDevice device){
        return deviceHasProfile(device, BtConstant.UUID_A2DP);
    }

    /**
     * 蓝牙设备是否支持SPP协议
     * @param device 蓝牙设备
     * @return boolean
     */
    public static boolean deviceHasSpp(BluetoothDevice device){
        return deviceHasProfile(device, BtConstant.UUID_SPP);
    }

    /**
     * 蓝牙设备是否支持协议
     * @param device 蓝牙设备
     * @param uuid uuid
     * @return boolean
     */
    public static boolean deviceHasProfile(BluetoothDevice device, UUID uuid){
        // The adapter must be enabled and the UUID non-null before the device's cached service
        // UUIDs are searched.
        if(!isBluetoothEnable()) return false;
        if(null == uuid) return false;
        if(CommonUtil.isTextEmpty(uuid.toString())) return false;

        if(null != device){
            ParcelUuid[] uuids = device.getUuids();
            if(null == uuids) return false;
            for (ParcelUuid parcelUuid : uuids) {
                if (null != parcelUuid) {
                    // The target UUID is lowercased and compared as a string with each
                    // ParcelUuid's string form. Null entries are skipped, and a null array gives
                    // false.
                    if (uuid.toString().toLowerCase().equals(parcelUuid.toString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否连接着A2dp
     * @param a2dp  a2dp
     * @param device 远程设备
     * @return  boolean
     */
    public static boolean isConnectedByA2dp(BluetoothA2dp a2dp, BluetoothDevice device){
        if(!isBluetoothEnable()) return false;
        if(null == a2dp) return false;
        if(null == device) return false;
        boolean isConnected = false;
        // Membership in the profile proxy's connected-device list, matched by address through
        // deviceEquals, decides the result.
        List<BluetoothDevice> devices = a2dp.getConnectedDevices();
        if(null != devices) {
            for (BluetoothDevice d : devices) {
                if (deviceEquals(d, device)) {
                    isConnected = true;
                    break;
                }
            }
        }
        return isConnected;
    }

    /**
     * 连接A2dp
     * @param a2DP  a2DP
     * @param device 远程设备
     * @return  int    0 表示连接失败, 1 表示连接成功, 2 表示已经连接
     */
    public static int connectDeviceByA2dp(BluetoothA2dp a2DP, BluetoothDevice device){
        if(!isBluetoothEnable()) return 0;
        if(null == a2DP) return 0;
        if(null == device) return 0;
        // A device already connected on A2DP returns 2 without another connect attempt.
        if(isConnectedByA2dp(a2DP, device)) return 2;
        int ret = 0;
        boolean result = false;
        Class<?> cls = a2DP.getClass();
        Class<?>[] paramtypes = {BluetoothDevice.class};
        Method method;
        try {
            // connect is looked up on the proxy's runtime class. A lookup or invoke failure leaves
            // result false, so the method returns 0.
            method = cls.getDeclaredMethod("connect", paramtypes);
            result  = (boolean)method.invoke(a2DP,device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(result)
            ret = 1;
        return ret;
    }

    /**
     * 断开已连接的A2dp设备
     * @param a2dp  a2dp
     * @param device 远程设备
     * @return  boolean
     */
    public static boolean disconnectDeviceOnA2dp(BluetoothA2dp a2dp, BluetoothDevice device){
        if(!isBluetoothEnable()) return false;
        if(null == a2dp) return false;
        if(null == device) return false;
        // A device that is not connected counts as already disconnected and returns true at once.
        boolean result = !isConnectedByA2dp(a2dp, device);
        if(result) return result;
        Class<?> cls = a2dp.getClass();
        Class<?>[] paramtypes = {BluetoothDevice.class};
        Method method;
        try {
            method = cls.getDeclaredMethod("disconnect", paramtypes);
            // The Boolean result is unboxed inside the try, so a null return is caught and leaves
            // result false.
            result  = (Boolean)method.invoke(a2dp,device);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 是否连接着Hfp
     * @param headset  headset
     * @param device 远程设备
     * @return  boolean
     */
    public static boolean isConnectedByHfp(BluetoothHeadset headset, BluetoothDevice device){
        if(!isBluetoothEnable()) return false;
        if(null == headset) return false;
        if(null == device) return false;
        boolean isConnected = false;
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        if(null != devices) {
            for (BluetoothDevice d : devices) {
                if (deviceEquals(d, device)) {
                    isConnected = true;
                    break;
                }
            }
        }
        return isConnected;
    }

    /**
     * 连接Hfp设备
     * @param headset  headset
     * @param device 远程设备
     * @return  int    0 表示连接失败, 1 表示连接成功, 2 表示已经连接
     */
    public static int connectDeviceByHfp(BluetoothHeadset headset, BluetoothDevice device){
        if(!isBluetoothEnable()) return 0;
        if(null == headset) return 0;
        if(null == device) return 0;
        // Follows the same 0/1/2 contract as connectDeviceByA2dp, using the headset proxy's
        // connected-device list.
        if(isConnectedByHfp(headset, device)) return 2;
        int ret = 0;
        boolean result = false;
        Class<?> cls = headset.getClass();
        // The parameter type comes from the device object's runtime class rather than a class
        // literal.
        Class<?>[] paramTypes = {device.getClass()};
        Method method;
        try {
            method = cls.getDeclaredMethod("connect", paramTypes);
            result  = (boolean)method.invoke(headset, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(result)
            ret = 1;
        return ret;
    }

    /**
     * 对已连接的Hfp设备进行断开
     * @param headset  headset
     * @param device 远程设备
     * @return  boolean
     */
    public static boolean disconnectDeviceOnHfp(BluetoothHeadset headset, BluetoothDevice device){
        if(!isBluetoothEnable()) return false;
        if(null == headset) return false;
        if(null == device) return false;
        // As with A2DP, a device not connected on HFP returns true without calling disconnect.
        boolean result = !isConnectedByHfp(headset, device);
        if(result) return result;
        Class<?> cls = headset.getClass();
        Class<?>[] paramtypes = {device.getClass()};
        Method method;
        try {
            method = cls.getDeclaredMethod("disconnect",paramtypes);
            result  = (Boolean)method.invoke(headset, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls the hidden isConnected method on BluetoothDevice. A null device or any reflection
     * failure yields false.
     */
    public static boolean isBTConnected(BluetoothDevice device){
        boolean isConnected = false;
        if(null != device) {
            try {
                Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                isConnectedMethod.setAccessible(true);
                isConnected = (boolean) isConnectedMethod.invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isConnected;
    }

    /**
     * Returns the devices connected over GATT, or null when the context or the system Bluetooth
     * service is unavailable.
     */
    public static List<BluetoothDevice> getSystemConnectedBleList(Context context){
        if(null != context) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (null != manager) {
                return manager.getConnectedDevices(BluetoothProfile.GATT);
            }
        }
        return null;
    }

    /**
     * 获取蓝牙适配器状态
     * @param adapter 适配器
     * @return 连接状态
     */
    public static int getBtAdapterConnectionState(BluetoothAdapter adapter){
        // -1 means no adapter or a failed reflective call; otherwise the value is the adapter's
        // own connection state.
        int state = -1;
        if(null != adapter){
            try{
                Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
                method.setAccessible(true);
                state = (int) method.invoke(adapter);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        JL_Log.i(TAG, "BluetoothAdapter state : " + state);
        return state;
    }

    /**
     * 获取系统已经连接的设备列表
     * @return  List<BluetoothDevice>
     */
    public static List<BluetoothDevice> getSystemConnectedBtDeviceList(){
        List<BluetoothDevice> newList = new ArrayList<>();
        // Uses the default adapter directly instead of the cached one. A null adapter produces
        // state -1, so the bonded set is never read.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            int adapterConnectionState = getBtAdapterConnectionState(adapter);
            // The bonded devices are scanned only when the adapter reports connected or
            // disconnected; any other state, including -1, gives an empty result.
            if (adapterConnectionState == BluetoothAdapter.STATE_CONNECTED || adapterConnectionState == BluetoothAdapter.STATE_DISCONNECTED) {
                Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                JL_Log.i(TAG, "-getSystemConnectedBtDeviceList- devices:" + bondedDevices.size());
                for (BluetoothDevice device : bondedDevices) {
                    // Each bonded device is checked through isBTConnected, so only devices the
                    // system reports as connected are kept.
                    boolean isConnected = isBTConnected(device);
                    JL_Log.i(TAG, "-getSystemConnectedBtDeviceList- bound device:" + (null == device ? "null" : device.getName())+ ", isConnected : " + isConnected);
                    if(isConnected){
                        newList.add(device);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // An empty result becomes null, so callers must null-check rather than test for emptiness;
        // an exception keeps whatever devices were added before it.
        return newList.size() > 0 ? newList : null;
    }

    /**
     * 格式化蓝牙的最大传输单元,最小值为20, 最大值为509
     * @param mtu 需要设置的最大传输单元
     * @return 格式化后的最大传输单元
     */
    public static int formatBleMtu(int mtu) {
        // Clamps to the range 20..509, for example 10 becomes 20, 600 becomes 509 and 185 is
        // unchanged.
        if (mtu < 20) {
            mtu = 20;
        }
        if (mtu > 509) {
            mtu = 509;
        }
        return mtu;
    }
}
