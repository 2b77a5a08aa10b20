package com.jieli.jl_bt_rcsp.tool;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;

import com.jieli.jl_bt_rcsp.constant.RcspConstant;
import com.jieli.jl_bt_rcsp.data.model.DataInfo;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.impl.BluetoothBase;
import com.jieli.jl_bt_rcsp.interfaces.IBluetoothManager;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;
import com.jieli.jl_bt_rcsp.util.CHexConverter;
import com.jieli.jl_bt_rcsp.util.ContextUtil;
import com.jieli.jl_bt_rcsp.util.JL_Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据处理: one worker thread takes the data to send and the data received, in order. A sent
 * command that asks for a reply waits for it until its timeout; every received packet then goes to
 * {@link IBluetoothManager#receiveDataFromDevice}. ParseHelper's receive buffer is used on this
 * thread only. Callbacks run on the main thread.
 */
public class DataHandler {
    private static final String TAG = "DataHandler";
    private static DataHandler instance;

    private final IBluetoothManager mBluetoothManager;
    private final HandlerThread mWorkThread;
    private final Handler mWorkHandler;
    /**
     * Commands waiting for their reply, keyed like CommandHelper ("op-sn"); worker thread only.
     */
    private final HashMap<String, WaitTask> mWaitTaskMap = new HashMap<>();

    private DataHandler(IBluetoothManager bluetoothManager) {
        mBluetoothManager = bluetoothManager;
        mWorkThread = new HandlerThread(TAG);
        // The thread is started before getLooper(), which returns null for a thread that is not
        // yet alive.
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    /**
     * Only the first call's manager is kept; later arguments are ignored until release() clears
     * the instance.
     */
    public static synchronized DataHandler getInstance(IBluetoothManager bluetoothManager) {
        if (null == instance) {
            instance = new DataHandler(bluetoothManager);
        }
        return instance;
    }

    /**
     * Queues a packet to send (DataInfo type 0).
     */
    public void addSendData(final DataInfo info) {
        // A null info or packet is dropped with no callback and no error event.
        if (null == info || null == info.getBasePacket()) return;
        // Sends and receives run one at a time on the worker thread, in the order they were
        // posted, so mWaitTaskMap needs no lock.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                sendData(info);
            }
        });
    }

    /**
     * Queues bytes received from the device (DataInfo type 1).
     */
    public void addRecvData(final DataInfo info) {
        if (null == info || null == info.getRecvData()) return;
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                receiveData(info.getRecvData());
            }
        });
    }

    /**
     * Stops the worker: queued data and waiting commands are dropped without a callback.
     */
    public void release() {
        // This is the same lock as the static synchronized getInstance. The instance is cleared
        // only if it is still this one, so a newer instance is not dropped.
        synchronized (DataHandler.class) {
            if (instance == this) instance = null;
        }
        // Runs before quit so that pending WaitTasks never fire and no timeout is reported for
        // them.
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkThread.quit();
    }

    private void sendData(DataInfo info) {
        BasePacket packet = info.getBasePacket();
        byte[] data = ParseHelper.packSendBasePacket(packet);
        if (null == data) {
            callbackError(packet, info.getCallback(), new BaseError(3, 12292, "pack data failed."));
            return;
        }
        JL_Log.d(TAG, "sendData : " + CHexConverter.byte2HexStr(data, data.length));
        // Sent to whichever device is connected now. A failed send is reported and never waits for
        // a reply.
        if (!mBluetoothManager.sendDataToDevice(mBluetoothManager.getConnectedDevice(), data)) {
            callbackError(packet, info.getCallback(), new BaseError(3, 12292, "send data failed."));
            return;
        }
        // Only a command that asks for a reply waits; anything else is done once it is sent.
        if (packet.getType() == 1 && packet.getHasResponse() == 1) {
            // A positive timeout is raised to at least MIN_TIMEOUT. Zero or a negative value uses
            // the default.
            int timeout = info.getTimeoutMs() > 0 ? Math.max(info.getTimeoutMs(), RcspConstant.MIN_TIMEOUT)
                    : getDefaultTimeout();
            WaitTask task = new WaitTask(packet, info.getCallback());
            // A second command with the same key replaces this entry. The older task's timeout
            // then finds the entry gone and reports nothing.
            mWaitTaskMap.put(task.key, task);
            // Posted on the worker handler, so the timeout and receiveData never run at the same
            // time.
            mWorkHandler.postDelayed(task, timeout);
        }
    }

    private void receiveData(byte[] data) {
        ArrayList<BasePacket> packets = ParseHelper.findPacketData(data);
        // Nothing complete was parsed from the data, so there is nothing to hand on.
        if (null == packets) return;
        BluetoothDevice device = mBluetoothManager.getConnectedDevice();
        for (BasePacket packet : packets) {
            if (packet.getType() == 0) {
                // Type 0 is a reply. It is matched to its command by opCode and sequence number.
                WaitTask task = mWaitTaskMap.remove(CommandHelper.getCacheCommandKey(packet.getOpCode(), packet.getOpCodeSn()));
                if (null != task) {
                    // Cancels the pending timeout so that the reply is reported only once.
                    mWorkHandler.removeCallbacks(task);
                    // The sent command, with the reply's status and response filled in.
                    CommandBase cmd = ParseHelper.convert2Command(packet);
                    // Runs after convert2Command, so the sent command is still kept while the
                    // reply is built into it.
                    CommandHelper.getInstance().removeCommandBase(packet);
                    callbackResponse(packet.getOpCode(), task.callback, cmd);
                }
            }
            // Replies too: the manager turns them into events (EQ, ADV info, MTU).
            mBluetoothManager.receiveDataFromDevice(device, packet);
        }
    }

    private int getDefaultTimeout() {
        // Only a BluetoothBase carries a config. Any other manager uses DEFAULT_SEND_CMD_TIMEOUT.
        return mBluetoothManager instanceof BluetoothBase ?
                ((BluetoothBase) mBluetoothManager).getConfig().getSendDataTimeoutMs() : RcspConstant.DEFAULT_SEND_CMD_TIMEOUT;
    }

    private void callbackResponse(final int opCode, final CommandCallback callback, final CommandBase cmd) {
        // Without a callback the reply is not reported here. Unlike callbackError, no error event
        // is raised.
        if (null == callback) return;
        ContextUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null == cmd) {
                    BaseError error = new BaseError(3, 12293, "parse data error");
                    error.setOpCode(opCode);
                    callback.onErrCode(error);
                } else {
                    callback.onCommandResponse(cmd);
                }
            }
        });
    }

    /**
     * The error carries the packet's opCode; a sent command is no longer kept for a reply.
     */
    private void callbackError(BasePacket packet, final CommandCallback callback, final BaseError error) {
        error.setOpCode(packet.getOpCode());
        // Only commands (type 1) are kept in CommandHelper.
        if (packet.getType() == 1) CommandHelper.getInstance().removeCommandBase(packet);
        JL_Log.w(TAG, "callbackError : " + error);
        // With no callback, the error goes to the manager's error event on the worker thread, not
        // on the main thread.
        if (null == callback) {
            mBluetoothManager.errorEventCallback(error);
            return;
        }
        ContextUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onErrCode(error);
            }
        });
    }

    /**
     * Runs when the reply did not come in time.
     */
    private class WaitTask implements Runnable {
        private final BasePacket packet;
        private final CommandCallback callback;
        private final String key;

        WaitTask(BasePacket packet, CommandCallback callback) {
            this.packet = packet;
            this.callback = callback;
            this.key = CommandHelper.getCacheCommandKey(packet.getOpCode(), packet.getOpCodeSn());
        }

        @Override
        public void run() {
            // Removes the entry only if it still maps to this task. If a reply already took it, or
            // a newer command reused the key, nothing is reported.
            if (!mWaitTaskMap.remove(key, this)) return;
            callbackError(packet, callback, new BaseError(3, 12291, "wait for response timeout."));
        }
    }
}
