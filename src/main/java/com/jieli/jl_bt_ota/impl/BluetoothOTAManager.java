package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.parameter.GetTargetInfoParam;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.jieli.jl_bt_ota.tool.DeviceStatusManager;
import com.jieli.jl_bt_ota.util.CommonUtil;
import com.jieli.jl_bt_ota.util.JL_Log;
import com.jieli.jl_bt_rcsp.constant.AttrAndFunCode;
import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.constant.RcspConstant;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * OTA升级管理: upgrades the firmware over the connection the subclass already has. The app asks
 * for the device info (0x03, when not cached), the file-info region (E1), whether the device can
 * upgrade (E2, with that region of the file), enters update mode (E3) and sends the file size and
 * CRC32 (E8); the device then asks for the blocks it wants (E5, length 0 when done), and the app
 * asks for the check result (E6) and reboots it (E7). Frames are FE DC BA, flag, opcode, length
 * (2, big-endian), sn [+ data] or status, sn [+ data], EF. Parser buffer, pending commands and OTA
 * state belong to each instance; everything runs on the main looper.
 */
public abstract class BluetoothOTAManager {
    private static final int STATE_IDLE = 0;
    private static final int STATE_CHECKING = 1;   //0x03, E1, E2, E3, E8
    private static final int STATE_TRANSFER = 2;   //设备通过E5请求数据块
    private static final int STATE_VERIFYING = 3;  //E6, E7
    private static final int STATE_CANCELLING = 4; //E4

    /**
     * Frame head; the parser moves one byte at a time until it finds it.
     */
    private static final byte[] PREFIX = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA};
    private static final byte END_FLAG = (byte) 0xEF;

    protected String TAG = getClass().getSimpleName();
    protected BluetoothOTAConfigure mBluetoothOption = new BluetoothOTAConfigure();

    /**
     * Every timeout, for both commands and the transfer, runs on the main looper through this
     * per-instance handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Commands waiting for their reply, keyed by opcode << 8 | sn.
     */
    private final Map<Integer, PendingCommand> mPendingCommands = new HashMap<>();
    /**
     * Holds the unparsed tail between chunks. It is reset on disconnect, on release and whenever
     * nothing is awaited.
     */
    private byte[] mRecvBuf = new byte[0];
    /**
     * Wraps at 256; together with the opcode it keys mPendingCommands.
     */
    private int mSn;
    /**
     * Size of each BLE write; it returns to the configured value on disconnect.
     */
    private int mBleMtu = mBluetoothOption.getMtu();

    private int mState = STATE_IDLE;
    private IUpgradeCallback mUpgradeCallback;
    private byte[] mFirmware;

    /**
     * Fires when the device asks for no block within the timeout while the firmware is sent.
     */
    private final Runnable mTransferTimeout = new Runnable() {
        @Override
        public void run() {
            failOTA(new BaseError(3, 12291, "No block request from the device.").setOpCode(Command.CMD_OTA_SEND_FIRMWARE_UPDATE_BLOCK));
        }
    };

    public BluetoothOTAManager(Context context) {
        // Only the first context given is kept as the main context.
        if (null == CommonUtil.getMainContext()) {
            CommonUtil.setMainContext(context);
        }
    }

    /**
     * Replaces any size negotiated through onMtuChanged.
     */
    public void configure(BluetoothOTAConfigure configure) {
        mBluetoothOption = configure;
        mBleMtu = configure.getMtu();
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return mBluetoothOption;
    }

    public boolean isOTA() {
        return mState != STATE_IDLE;
    }

    public abstract BluetoothDevice getConnectedDevice();

    /**
     * @return the GATT of the connected device, or null on SPP (frames are then sent whole)
     */
    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    /**
     * Gets every OTA error, besides the callback that asked.
     */
    public abstract void errorEventCallback(BaseError error);

    /**
     * Starts the upgrade with the file at {@link BluetoothOTAConfigure#getFirmwareFilePath()};
     * ignored while an upgrade runs.
     */
    public void startOTA(IUpgradeCallback callback) {
        if (isOTA()) return;
        byte[] firmware = readFile(mBluetoothOption.getFirmwareFilePath());
        // These errors go to errorEventCallback and to the callback, if there is one, without
        // changing the state.
        if (null == callback || null == firmware || firmware.length == 0) {
            callbackError(callback, new BaseError(1, 4097, "No callback or no readable firmware file."));
            return;
        }
        if (null == getConnectedDevice()) {
            callbackError(callback, new BaseError(1, 4114, "The device is not connected."));
            return;
        }
        // The state is set before onStartOTA and the first request, so a failure in either passes
        // the isOTA() check in failOTA.
        mFirmware = firmware;
        mUpgradeCallback = callback;
        mState = STATE_CHECKING;
        callback.onStartOTA();
        // Check progress starts at 0 and jumps to 100 once E2 succeeds.
        callback.onProgress(0, 0);
        // Cached info answers at once, so 0x03 is only sent to a device that has not been asked
        // yet.
        requestTargetInfo(new IActionCallback<TargetInfoResponse>() {
            @Override
            public void onSuccess(TargetInfoResponse message) {
                sendOtaCommand(Command.CMD_OTA_GET_DEVICE_UPDATE_FILE_INFO_OFFSET, new byte[0]);
            }

            @Override
            public void onError(BaseError error) {
                failOTA(error);
            }
        });
    }

    /**
     * Cancels while the firmware is sent (E4); ignored while checking and verifying.
     */
    public void cancelOTA() {
        // Only allowed while blocks are sent. The state change makes handleFrame drop any later
        // E5.
        if (mState != STATE_TRANSFER) return;
        mState = STATE_CANCELLING;
        // Otherwise the transfer timeout could fail the upgrade while the reply to E4 is awaited.
        mHandler.removeCallbacks(mTransferTimeout);
        // A successful reply ends with onCancelOTA; a failure or timeout ends with onError.
        sendOtaCommand(Command.CMD_OTA_EXIT_UPDATE_MODE, new byte[0]);
    }

    /**
     * Gives the device info when the device asks for a mandatory upgrade, otherwise the error
     * (0, 0); the info is cached in {@link DeviceStatusManager} either way.
     */
    public void queryMandatoryUpdate(final IActionCallback<TargetInfoResponse> callback) {
        requestTargetInfo(new IActionCallback<TargetInfoResponse>() {
            @Override
            public void onSuccess(TargetInfoResponse message) {
                if (message.getMandatoryUpgradeFlag() == RcspConstant.FLAG_MANDATORY_UPGRADE) {
                    callback.onSuccess(message);
                } else {
                    // This answer does not go to errorEventCallback, unlike a failed request.
                    callback.onError(new BaseError(0, 0, "No mandatory upgrade."));
                }
            }

            @Override
            public void onError(BaseError error) {
                errorEventCallback(error);
                callback.onError(error);
            }
        });
    }

    /**
     * Stops timers and drops callback, buffer and upgrade without calling back.
     */
    public void release() {
        // A null token removes every posted runnable, including command timeouts, so pending
        // callbacks never fire.
        mHandler.removeCallbacksAndMessages(null);
        mPendingCommands.clear();
        mRecvBuf = new byte[0];
        mUpgradeCallback = null;
        mFirmware = null;
        mState = STATE_IDLE;
    }

    /**
     * @param status a BluetoothProfile state; a disconnect fails what is waiting with (1, 4114)
     */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        // Only a disconnect is handled; other states are ignored.
        if (status != BluetoothProfile.STATE_DISCONNECTED) return;
        // Dropping the cached info makes the next upgrade ask 0x03 again.
        DeviceStatusManager.getInstance().removeDeviceStatus(device);
        mRecvBuf = new byte[0];
        mBleMtu = mBluetoothOption.getMtu();
        // Copied and cleared before calling back, so callbacks that send new commands do not
        // change the map during the loop.
        List<PendingCommand> commands = new ArrayList<>(mPendingCommands.values());
        mPendingCommands.clear();
        for (PendingCommand command : commands) {
            mHandler.removeCallbacks(command);
            command.callback.onError(new BaseError(1, 4114, "The device is disconnected.").setOpCode(command.opCode));
        }
        // Usually a no-op, because a pending OTA command's error has already ended the upgrade.
        // This covers the transfer phase, when nothing is pending.
        failOTA(new BaseError(1, 4114, "The device is disconnected."));
    }

    /**
     * @param mtu payload bytes per BLE write (the ATT header already taken off)
     */
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // A failed exchange keeps the previous size.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mBleMtu = mtu;
        }
    }

    /**
     * Joins the chunks into frames; only replies to this instance's commands and, while the
     * firmware is sent, the device's block requests are handled; anything else is ignored.
     */
    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        // Data that arrives while nothing is awaited is discarded, together with any partial
        // frame.
        if (null == data || (mPendingCommands.isEmpty() && mState != STATE_TRANSFER)) {
            mRecvBuf = new byte[0];
            return;
        }
        byte[] buf = ByteBuffer.allocate(mRecvBuf.length + data.length).put(mRecvBuf).put(data).array();
        List<byte[]> frames = new ArrayList<>();
        int pos = 0;
        // The smallest frame is 8 bytes: prefix 3, flag, opcode, length 2 and the end flag, with
        // no param.
        while (buf.length - pos >= 8) {
            // Index of the end flag. The header is 7 bytes, so a 3-byte param puts it at pos + 10.
            int end = pos + 7 + (ByteBuffer.wrap(buf).getShort(pos + 5) & 0xFFFF);
            // A wrong prefix, an oversized length or a misplaced end flag skips one byte to
            // resync. An incomplete frame passes, since its end flag is not checked yet.
            if (buf[pos] != PREFIX[0] || buf[pos + 1] != PREFIX[1] || buf[pos + 2] != PREFIX[2]
                    || end - pos - 7 > RcspConstant.OTA_PROTOCOL_MTU || (end < buf.length && buf[end] != END_FLAG)) {
                pos++;
                continue;
            }
            // The frame is incomplete, so it is kept from pos for the next chunk.
            if (end >= buf.length) break;
            // Keeps flag, opcode, length and param; the handler skips the length at offsets 2 and
            // 3.
            frames.add(Arrays.copyOfRange(buf, pos + 3, end));
            pos = end + 1;
        }
        // Kept before handling, so a release from a callback drops it.
        mRecvBuf = Arrays.copyOfRange(buf, pos, buf.length);
        for (byte[] frame : frames) {
            handleFrame(frame[0], frame[1] & 0xFF, Arrays.copyOfRange(frame, 4, frame.length));
        }
    }

    /**
     * A set flag bit 7 marks a command from the device. Anything else is a reply: status, sn, then
     * data.
     */
    private void handleFrame(byte flag, int opCode, byte[] param) {
        if ((flag & 0x80) != 0) { //设备命令
            // Block requests outside the transfer, or without an sn, are dropped unanswered.
            if (opCode == Command.CMD_OTA_SEND_FIRMWARE_UPDATE_BLOCK && mState == STATE_TRANSFER && param.length > 0) {
                onBlockRequest(param[0], Arrays.copyOfRange(param, 1, param.length));
            }
            return;
        }
        // A reply needs at least status and sn.
        if (param.length < 2) return;
        // A reply to an unknown or already timed-out command finds no entry and is ignored.
        PendingCommand command = mPendingCommands.remove(opCode << 8 | (param[1] & 0xFF));
        if (null == command) return;
        mHandler.removeCallbacks(command);
        int status = param[0] & 0xFF;
        if (status == 0) {
            command.callback.onSuccess(Arrays.copyOfRange(param, 2, param.length));
        } else {
            // Status 3 maps to 12290 (busy); any other non-zero status maps to 12292.
            command.callback.onError(new BaseError(3, status == 3 ? 12290 : 12292, "Reply status " + status).setOpCode(opCode));
        }
    }

    /**
     * E5 from the device: offset (4) + length (2) of the block it wants, length 0 when it has
     * all; answered with status, sn and the block.
     */
    private void onBlockRequest(byte sn, byte[] data) {
        int opCode = Command.CMD_OTA_SEND_FIRMWARE_UPDATE_BLOCK;
        // Any request, even a bad one, cancels the timer; it is re-armed only after a block is
        // sent.
        mHandler.removeCallbacks(mTransferTimeout);
        boolean valid = data.length >= 6;
        // Unsigned 32-bit, hence long. For example, 00 00 10 00 00 80 asks for 128 bytes at offset
        // 4096.
        long offset = valid ? ByteBuffer.wrap(data).getInt(0) & 0xFFFFFFFFL : 0;
        int len = valid ? ByteBuffer.wrap(data).getShort(4) & 0xFFFF : 0;
        // A length of 0 means the device has everything; the ack goes out before E6.
        if (valid && len == 0) {
            sendFrame(0x00, opCode, new byte[]{0, sn});
            // Set before E6, so further E5 requests are dropped.
            mState = STATE_VERIFYING;
            sendOtaCommand(Command.CMD_OTA_GET_DEVICE_REFRESH_FIRMWARE_STATUS, new byte[0]);
            return;
        }
        // The sum is a long, so an offset near 2^32 cannot wrap past this check.
        if (!valid || offset + len > mFirmware.length) {
            // Status 1 answers the bad request before the upgrade fails.
            sendFrame(0x00, opCode, new byte[]{1, sn});
            failOTA(new BaseError(3, 12292, "Block request out of the file.").setOpCode(opCode));
            return;
        }
        // Status byte 0 comes from the array's zero fill.
        byte[] reply = new byte[2 + len];
        reply[1] = sn;
        System.arraycopy(mFirmware, (int) offset, reply, 2, len);
        sendFrame(0x00, opCode, reply);
        mHandler.postDelayed(mTransferTimeout, getTimeoutMs());
        // Reports the end of the block just sent: 128 bytes at 4096 of an 8192-byte file gives
        // about 51.6.
        mUpgradeCallback.onProgress(1, (offset + len) * 100f / mFirmware.length);
    }

    private void sendOtaCommand(final int opCode, byte[] data) {
        sendCommand(opCode, data, new IActionCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] message) {
                onOtaReply(opCode, message);
            }

            @Override
            public void onError(BaseError error) {
                // Any failed or timed-out step ends the whole upgrade.
                failOTA(error);
            }
        });
    }

    /**
     * Next step of the upgrade; every reply but E1's starts with a result byte, 0 = ok.
     */
    private void onOtaReply(int opCode, byte[] reply) {
        boolean isFileInfo = opCode == Command.CMD_OTA_GET_DEVICE_UPDATE_FILE_INFO_OFFSET;
        // E1's reply is offset (4) and length (2) with no result byte; every other reply needs
        // byte 0 equal to 0.
        if (isFileInfo ? reply.length < 6 : (reply.length < 1 || reply[0] != 0)) {
            failOTA(new BaseError(3, isFileInfo ? 12293 : 12292, "Device refused or bad reply.").setOpCode(opCode));
            return;
        }
        switch (opCode) {
            case Command.CMD_OTA_GET_DEVICE_UPDATE_FILE_INFO_OFFSET:
                // The region of the file the device checks, clamped to the file.
                int from = (int) Math.min(ByteBuffer.wrap(reply).getInt(0) & 0xFFFFFFFFL, mFirmware.length);
                // For example, offset 32 and length 64 on a 100-byte file send bytes 32 to 95.
                int to = Math.min(from + (ByteBuffer.wrap(reply).getShort(4) & 0xFFFF), mFirmware.length);
                sendOtaCommand(Command.CMD_OTA_INQUIRE_DEVICE_IF_CAN_UPDATE, Arrays.copyOfRange(mFirmware, from, to));
                break;
            case Command.CMD_OTA_INQUIRE_DEVICE_IF_CAN_UPDATE:
                // A successful E2 completes the check phase.
                mUpgradeCallback.onProgress(0, 100);
                sendOtaCommand(Command.CMD_OTA_ENTER_UPDATE_MODE, new byte[0]);
                break;
            case Command.CMD_OTA_ENTER_UPDATE_MODE:
                // Size and CRC32 go as big-endian ints; the cast keeps all 32 bits of the unsigned
                // CRC.
                CRC32 crc = new CRC32();
                crc.update(mFirmware);
                sendOtaCommand(Command.CMD_OTA_NOTIFY_UPDATE_CONTENT_SIZE,
                        ByteBuffer.allocate(8).putInt(mFirmware.length).putInt((int) crc.getValue()).array());
                break;
            case Command.CMD_OTA_NOTIFY_UPDATE_CONTENT_SIZE:
                // From here the device drives the transfer with E5, and the timer fails the
                // upgrade if no request comes.
                mState = STATE_TRANSFER;
                mHandler.postDelayed(mTransferTimeout, getTimeoutMs());
                break;
            case Command.CMD_OTA_GET_DEVICE_REFRESH_FIRMWARE_STATUS:
                sendOtaCommand(Command.CMD_REBOOT_DEVICE, new byte[]{RcspConstant.DEVICE_REBOOT});
                break;
            case Command.CMD_OTA_EXIT_UPDATE_MODE:
                finishOTA().onCancelOTA();
                break;
            case Command.CMD_REBOOT_DEVICE:
                finishOTA().onStopOTA();
                break;
        }
    }

    private void failOTA(BaseError error) {
        // Makes a second failure a no-op, such as a disconnect after a timeout.
        if (!isOTA()) return;
        callbackError(finishOTA(), error);
    }

    /**
     * Ends the upgrade before its last callback, so isOTA() is already false there.
     */
    private IUpgradeCallback finishOTA() {
        IUpgradeCallback callback = mUpgradeCallback;
        mHandler.removeCallbacks(mTransferTimeout);
        mUpgradeCallback = null;
        mFirmware = null;
        mState = STATE_IDLE;
        return callback;
    }

    private void callbackError(IUpgradeCallback callback, BaseError error) {
        // Every error is logged and given to errorEventCallback, even when there is no callback.
        JL_Log.e(TAG, "OTA error : " + error);
        errorEventCallback(error);
        if (null != callback) callback.onError(error);
    }

    /**
     * The cached device info, or the device's answer to 0x03 (mask FF FF FF FF), which is cached.
     */
    private void requestTargetInfo(final IActionCallback<TargetInfoResponse> callback) {
        final BluetoothDevice device = getConnectedDevice();
        TargetInfoResponse info = DeviceStatusManager.getInstance().getDeviceInfo(device);
        if (null != info) {
            callback.onSuccess(info);
            return;
        }
        sendCommand(Command.CMD_GET_TARGET_INFO, new GetTargetInfoParam(-1).getParamData(), new IActionCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] message) {
                TargetInfoResponse response = parseTargetInfo(message);
                // Kept per device until a disconnect removes it, so later upgrades skip 0x03.
                DeviceStatusManager.getInstance().updateDeviceTargetInfo(device, response);
                callback.onSuccess(response);
            }

            @Override
            public void onError(BaseError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Items are len (1, counting the type byte), type (1), value; types other than 5 (version),
     * 9 (mandatory-upgrade flag) and 12 (project code) are skipped.
     */
    private static TargetInfoResponse parseTargetInfo(byte[] data) {
        TargetInfoResponse response = new TargetInfoResponse();
        response.setRawData(data);
        // A len byte of 0 or a missing type byte stops the walk. For example, 03 05 12 34 is a
        // version item, and the next item starts at i + 4.
        for (int i = 0; i + 1 < data.length && data[i] != 0; i += (data[i] & 0xFF) + 1) {
            int end = i + 1 + (data[i] & 0xFF);
            // An item that runs past the data stops parsing; earlier items are kept.
            if (end > data.length) break;
            byte[] value = Arrays.copyOfRange(data, i + 2, end);
            switch (data[i + 1]) {
                case AttrAndFunCode.ATTR_TYPE_FIRMWARE_INFO:
                    if (value.length >= 2) {
                        int code = ByteBuffer.wrap(value).getShort() & 0xFFFF;
                        response.setVersionCode(code);
                        // One nibble per field: 0x1234 gives V_1.2.3.4.
                        response.setVersionName("V_" + (code >> 12 & 0xF) + "." + (code >> 8 & 0xF) + "." + (code >> 4 & 0xF) + "." + (code & 0xF));
                    }
                    break;
                case AttrAndFunCode.ATTR_TYPE_MANDATORY_UPGRADE_FLAG:
                    if (value.length == 1) response.setMandatoryUpgradeFlag(value[0] & 0xFF);
                    break;
                case AttrAndFunCode.ATTR_TYPE_PROJECT_CODE:
                    // Decoded with the platform default charset.
                    response.setProjectCode(new String(value));
                    break;
            }
        }
        return response;
    }

    private void sendCommand(int opCode, byte[] data, IActionCallback<byte[]> callback) {
        // Fails at once, synchronously, without using an sn.
        if (null == getConnectedDevice()) {
            callback.onError(new BaseError(1, 4114, "The device is not connected.").setOpCode(opCode));
            return;
        }
        PendingCommand command = new PendingCommand(opCode, mSn, callback);
        // 255 wraps to 0, so the sn always fits in the frame's single byte.
        mSn = (mSn + 1) & 0xFF;
        mPendingCommands.put(opCode << 8 | command.sn, command);
        // Each pending command is its own timeout runnable, removed when its reply arrives.
        mHandler.postDelayed(command, getTimeoutMs());
        // Commands go with flag 0xC0 and replies with 0x00; the param starts with the sn.
        sendFrame(0xC0, opCode, ByteBuffer.allocate(1 + data.length).put((byte) command.sn).put(data).array());
    }

    /**
     * Sends one frame, in pieces of the BLE payload size on BLE and whole on SPP.
     */
    private void sendFrame(int flag, int opCode, byte[] param) {
        byte[] frame = ByteBuffer.allocate(8 + param.length).put(PREFIX).put((byte) flag).put((byte) opCode)
                .putShort((short) param.length).put(param).put(END_FLAG).array();
        BluetoothDevice device = getConnectedDevice();
        // SPP sends the frame in one write. BLE splits it: a 26-byte frame at size 20 goes as 20 +
        // 6.
        int size = null == getConnectedBluetoothGatt() ? frame.length : mBleMtu;
        for (int i = 0; i < frame.length; i += size) {
            sendDataToDevice(device, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + size)));
        }
    }

    private int getTimeoutMs() {
        // Never below RcspConstant.MIN_TIMEOUT.
        return Math.max(mBluetoothOption.getTimeoutMs(), RcspConstant.MIN_TIMEOUT);
    }

    private static byte[] readFile(String path) {
        if (null == path) return null;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // Reads the whole file into memory. A short read throws, so null is returned; an empty
            // file is rejected by startOTA.
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * One per command awaiting its reply, posted as that command's timeout.
     */
    private class PendingCommand implements Runnable {
        private final int opCode;
        private final int sn;
        private final IActionCallback<byte[]> callback;

        PendingCommand(int opCode, int sn, IActionCallback<byte[]> callback) {
            this.opCode = opCode;
            this.sn = sn;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Removed before the callback, so a late reply finds nothing.
            mPendingCommands.remove(opCode << 8 | sn);
            callback.onError(new BaseError(3, 12291, "Waiting for the reply timed out.").setOpCode(opCode));
        }
    }
}
