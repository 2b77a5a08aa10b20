/*
 * Common base for the RCSP manager: it holds the current Config, keeps the set of registered
 * BtRcspCallback listeners and turns each protocol or adapter event into a listener call. Each
 * protected on-method wraps that call in a CallbackRunnable and hands it to callbackEvent, which
 * posts it to the main handler; the runnable reads the listener set only when it runs. The
 * constructor registers a receiver for adapter state changes, and it stays registered until
 * unregisterReceiver is called. A NotifyAdvInfoCmd that has a parameter is also repackaged as a
 * BroadcastMessage.
 */
package com.jieli.jl_bt_rcsp.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jieli.jl_bt_rcsp.data.model.BroadcastMessage;
import com.jieli.jl_bt_rcsp.data.model.Config;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.DataCmd;
import com.jieli.jl_bt_rcsp.data.model.command.NotifyAdvInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicStatusInfo;
import com.jieli.jl_bt_rcsp.data.model.device.PlayModeInfo;
import com.jieli.jl_bt_rcsp.data.model.device.VolumeInfo;
import com.jieli.jl_bt_rcsp.data.model.parameter.NotifyAdvInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_bt_rcsp.interfaces.IBluetoothManager;
import com.jieli.jl_bt_rcsp.interfaces.IBluetoothRcspOp;
import com.jieli.jl_bt_rcsp.interfaces.callback.BtRcspCallback;
import com.jieli.jl_bt_rcsp.util.ContextUtil;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 蓝牙RCSP基础类。<br/>配置、回调注册、蓝牙开关广播; every event reaches the registered callbacks on
 * the main thread.
 */
public abstract class BluetoothBase implements IBluetoothManager, IBluetoothRcspOp {
    /**
     * Set from getClass(), so it names the concrete subclass rather than BluetoothBase.
     */
    protected String tag;
    /**
     * Holds the application context rather than the caller's, so the receiver registered on it is
     * not tied to an Activity's lifecycle.
     */
    protected Context mContext;
    /**
     * The constructor and configure both keep this non-null: a null argument is replaced by the
     * default config.
     */
    protected Config mConfig;
    /**
     * Null means no receiver is registered; registerReceiver and unregisterReceiver test it to
     * avoid a double registration or a double removal.
     */
    private BtAdapterReceiver mAdapterReceiver;
    /**
     * Copy-on-write, so adding or removing a listener during dispatch does not disturb the loop in
     * CallbackRunnable, which walks the snapshot taken when iteration began; as a set it keeps one
     * copy, so a listener registered twice is notified once.
     */
    private final CopyOnWriteArraySet<BtRcspCallback> mCallbacks = new CopyOnWriteArraySet<>();

    public BluetoothBase(Context context) {
        tag = getClass().getSimpleName();
        mContext = context.getApplicationContext();
        ContextUtil.init(mContext);
        mConfig = Config.createDefaultConfig();
        // Registration comes last, after mContext is set; adapter events can arrive from this
        // point on.
        registerReceiver();
    }

    @Override
    public void configure(Config config) {
        // configure(null) restores the defaults instead of leaving mConfig null; a non-null config
        // is stored by reference, so later changes the caller makes to it are seen here.
        mConfig = null == config ? Config.createDefaultConfig() : config;
    }

    public Config getConfig() {
        return mConfig;
    }

    @Override
    public void registerOnRcspCallback(BtRcspCallback callback) {
        // Null is ignored, and adding a listener already present has no effect.
        if (null != callback) mCallbacks.add(callback);
    }

    @Override
    public void unregisterOnRcspCallback(BtRcspCallback callback) {
        // Removing null or a listener that was never registered does nothing.
        if (null != callback) mCallbacks.remove(callback);
    }

    protected void onError(final BaseError error) {
        // Like every on-method here, this only queues the dispatch; the listener runs later on the
        // main thread, after this method has returned.
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onError(error);
            }
        });
    }

    protected void onDeviceDataCmd(final BluetoothDevice device, final DataCmd dataCmd) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onDeviceDataCmd(device, dataCmd);
            }
        });
    }

    protected void onVolumeChange(final VolumeInfo volumeInfo) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onVolumeChange(volumeInfo);
            }
        });
    }

    protected void onEqChange(final EqInfo eqInfo) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onEqChange(eqInfo);
            }
        });
    }

    protected void onPlayModeChange(final PlayModeInfo modeInfo) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onPlayModeChange(modeInfo);
            }
        });
    }

    /**
     * Besides the command itself, a device notice (0xC2, sent while the broadcast notification is
     * open) is reported as a {@link BroadcastMessage}.
     */
    protected void onDeviceCommand(final BluetoothDevice device, final CommandBase command) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onDeviceCommand(device, command);
            }
        });
        // The null check skips notices with no parameter; the command itself is already queued
        // above, so listeners get onDeviceCommand first and onAdvBroadcast after, in post order.
        if (command instanceof NotifyAdvInfoCmd && null != ((NotifyAdvInfoCmd) command).getParam()) {
            NotifyAdvInfoParam param = ((NotifyAdvInfoCmd) command).getParam();
            // Fields are copied one to one, except that param.getAction() becomes devAction.
            BroadcastMessage message = new BroadcastMessage();
            message.setVid(param.getVid());
            message.setDevAction(param.getAction());
            message.setLeftCharging(param.isLeftCharging());
            message.setLeftDeviceQuantity(param.getLeftDeviceQuantity());
            message.setRightCharging(param.isRightCharging());
            message.setRightDeviceQuantity(param.getRightDeviceQuantity());
            message.setDeviceCharging(param.isDeviceCharging());
            message.setChargingBinQuantity(param.getChargingBinQuantity());
            message.setSeq(param.getSeq());
            // Goes through callbackEvent like the rest, so it runs after the onDeviceCommand
            // dispatch queued above.
            onAdvBroadcast(message);
        }
    }

    protected void onDeviceModeChange(final byte showMode) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onDeviceModeChange(showMode);
            }
        });
    }

    protected void onMusicChange(final MusicInfo musicInfo) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onMusicChange(musicInfo);
            }
        });
    }

    protected void onMusicStatusChange(final MusicStatusInfo musicStatusInfo) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onMusicStatusChange(musicStatusInfo);
            }
        });
    }

    protected void onMandatoryUpgrade(final BluetoothDevice device) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onMandatoryUpgrade(device);
            }
        });
    }

    /**
     * In this class only BtAdapterReceiver calls it, and only for the on and off end states.
     */
    protected void onAdapterStatus(final boolean bEnabled) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onAdapterStatus(bEnabled);
            }
        });
    }

    protected void onAdvChange(final ADVInfoResponse advInfo) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onAdvChange(advInfo);
            }
        });
    }

    protected void onAdvBroadcast(final BroadcastMessage message) {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onAdvBroadcast(message);
            }
        });
    }

    protected void onAdvNeedReboot() {
        callbackEvent(new CallbackRunnable() {
            @Override
            void onCallback(BtRcspCallback callback) {
                callback.onAdvNeedReboot();
            }
        });
    }

    /**
     * Events come from the DataHandler thread, the receiver and the callers; listeners touch
     * views, so each event is posted to the main thread.
     */
    private void callbackEvent(CallbackRunnable runnable) {
        // The runnable is posted, not run, so even an event raised on the main thread reaches
        // listeners only after the current message finishes.
        ContextUtil.getMainHandler().post(runnable);
    }

    private abstract class CallbackRunnable implements Runnable {
        @Override
        public void run() {
            // Reads the listeners present when the runnable runs, not when the event was raised,
            // so one registered in between also gets this event; an exception from one listener
            // ends the loop for the rest.
            for (BtRcspCallback callback : mCallbacks) {
                onCallback(callback);
            }
        }

        /**
         * Each on-method supplies this with one listener call, capturing its event arguments as
         * final locals.
         */
        abstract void onCallback(BtRcspCallback callback);
    }

    private class BtAdapterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is dropped before the state is read.
            if (null == intent || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) return;
            // Only the end states are reported; turning on or off gives no event.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // A missing extra falls back to -1, which matches neither state and is ignored.
            if (state == BluetoothAdapter.STATE_ON) {
                onAdapterStatus(true);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                onAdapterStatus(false);
            }
        }
    }

    private void registerReceiver() {
        // The null check keeps a second call from registering a second receiver, which would
        // double every adapter event.
        if (null == mAdapterReceiver) {
            mAdapterReceiver = new BtAdapterReceiver();
            mContext.registerReceiver(mAdapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /**
     * Safe to call more than once: the receiver is cleared after it is unregistered.
     */
    protected void unregisterReceiver() {
        if (null != mAdapterReceiver) {
            // Android's unregisterReceiver throws IllegalArgumentException for a receiver it does
            // not hold; the null field check keeps repeat calls from reaching it.
            mContext.unregisterReceiver(mAdapterReceiver);
            mAdapterReceiver = null;
        }
    }
}
