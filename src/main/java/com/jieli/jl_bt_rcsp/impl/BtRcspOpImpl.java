/*
 * Connects a Bluetooth link to the RCSP command layer. Outgoing commands get a sequence number,
 * are turned into packets and are queued on a DataHandler that is created on first use; raw bytes
 * from the device go onto the same handler, and parsed packets that reach receiveDataFromDevice
 * are dispatched by handleReceiveCmd. Incoming packets are split into data commands, commands the
 * device starts, and responses, and attribute updates fan out to the abstract on...Change
 * callbacks. On connect it fetches target info, which is cached in DeviceStatusManager and retried
 * while the device reports busy, and syncs the device clock. On disconnect or release both helpers
 * are dropped and rebuilt on next use.
 */
package com.jieli.jl_bt_rcsp.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.jieli.jl_bt_rcsp.constant.AttrAndFunCode;
import com.jieli.jl_bt_rcsp.constant.Command;
import com.jieli.jl_bt_rcsp.constant.RcspConstant;
import com.jieli.jl_bt_rcsp.data.model.AttrBean;
import com.jieli.jl_bt_rcsp.data.model.DataInfo;
import com.jieli.jl_bt_rcsp.data.model.DeviceStatus;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.DataCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetADVInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetSysInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetTargetInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.command.RebootDeviceCmd;
import com.jieli.jl_bt_rcsp.data.model.command.RequestAdvOpCmd;
import com.jieli.jl_bt_rcsp.data.model.command.SettingsMtuCmd;
import com.jieli.jl_bt_rcsp.data.model.command.UpdateSysInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicStatusInfo;
import com.jieli.jl_bt_rcsp.data.model.parameter.RebootDeviceParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.RequestAdvOpParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.UpdateSysInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.SettingsMtuResponse;
import com.jieli.jl_bt_rcsp.data.model.response.SysInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.TargetInfoResponse;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;
import com.jieli.jl_bt_rcsp.tool.CommandHelper;
import com.jieli.jl_bt_rcsp.tool.DataHandler;
import com.jieli.jl_bt_rcsp.tool.DeviceStatusManager;
import com.jieli.jl_bt_rcsp.tool.ParseHelper;
import com.jieli.jl_bt_rcsp.util.BluetoothUtil;
import com.jieli.jl_bt_rcsp.util.CHexConverter;
import com.jieli.jl_bt_rcsp.util.CommandBuilder;
import com.jieli.jl_bt_rcsp.util.ContextUtil;
import com.jieli.jl_bt_rcsp.util.JL_Log;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * BT_RCSP操作实现
 */
public abstract class BtRcspOpImpl extends BluetoothBase {

    /**
     * Shared queue for sent and received data; it is null until first use and is reset to null on
     * disconnect or release, so always reach it through getDataHandler.
     */
    private DataHandler mDataHandler;
    /**
     * Holds the cached per-device target and ADV info; like mDataHandler it is created lazily and
     * nulled on disconnect or release, so go through getDeviceStatusManager.
     */
    private DeviceStatusManager mDeviceStatusManager;

    public BtRcspOpImpl(Context context) {
        super(context);
    }

    /**
     * Only unregisters the receiver when the object is collected; the two helpers are released
     * only by release() or a disconnect.
     */
    @Override
    protected void finalize() throws Throwable {
        unregisterReceiver();
        super.finalize();
    }

    /**
     * Passes this to the handler, so the handler has a reference back to this object; after
     * destroyDataHandler the next call fetches a new instance.
     */
    private DataHandler getDataHandler(){
        if(null == mDataHandler){
            mDataHandler = DataHandler.getInstance(this);
        }
        return mDataHandler;
    }

    /**
     * Releases the handler and clears the field; a second call does nothing because the field is
     * already null.
     */
    private void destroyDataHandler(){
        if(null != mDataHandler){
            mDataHandler.release();
            mDataHandler = null;
        }
    }

    private DeviceStatusManager getDeviceStatusManager(){
        if(null == mDeviceStatusManager){
            mDeviceStatusManager = DeviceStatusManager.getInstance();
        }
        return mDeviceStatusManager;
    }

    private void destroyDeviceStatusManager(){
        if(null != mDeviceStatusManager){
            mDeviceStatusManager.release();
            mDeviceStatusManager = null;
        }
    }

    /**
     * Routes status codes: 1 and 4 run the connected flow, 0 and 2 tear down per-device state, and
     * 3 or any other value is only logged.
     */
    @Override
    public void callbackBtDeviceConnection(BluetoothDevice device, int status) {
        JL_Log.d(tag, "callbackBtDeviceConnection :: " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status);
        switch (status){
            case 3:
                break;
            case 1:
            case 4:
                handleDeviceConnectedEvent(device);
                break;
            case 2:
            case 0:
                handleDeviceDisconnectedEvent(device);
                break;
        }
    }

    @Override
    public void callbackReceiveDeviceData(BluetoothDevice device, byte[] data) {
        if(null == device || null == data){
            JL_Log.w(tag, "callbackReceiveDeviceData :: param is error.");
            return;
        }
        DataInfo info = new DataInfo();
        // Type 1 marks received raw bytes and type 0 marks packets to send (see sendCommandAsync);
        // both kinds share the one handler queue.
        info.setType(1).setRecvData(data);
        getDataHandler().addRecvData(info);
    }

    @Override
    public void callbackMtuChanged(BluetoothDevice device, int mtu, int status) {
        if(null != device && status == BluetoothGatt.GATT_SUCCESS){
            // Subtracts the 3-byte ATT header from the negotiated MTU, so an MTU of 23 leaves a
            // 20-byte payload.
            int bleMtu = mtu - 3;
            // The config is updated only on GATT_SUCCESS with a non-null device; a failed
            // negotiation keeps the previous value.
            mConfig.setBleMtu(bleMtu);
            JL_Log.i(tag, String.format(Locale.getDefault(), "-onBleDataBlockChanged- %s, mtu : %d, status : %d", BluetoothUtil.printBtDeviceInfo(device), bleMtu, status));
        }
    }

    @Override
    public void receiveDataFromDevice(BluetoothDevice device, BasePacket packet) {
        if(null == device || null == packet){
            JL_Log.w(tag, "receiveDataFromDevice ::  param is error.");
            return;
        }
        handleReceiveCmd(device,packet);
    }

    @Override
    public void errorEventCallback(BaseError error) {
        onError(error);
    }

    /**
     * Checks the link first and then the command, so a null command on a disconnected link reports
     * error 4114, not 4097; each failure goes through notifyErrorEvent and nothing is queued.
     */
    @Override
    public void sendCommandAsync(CommandBase cmd, int timeout, CommandCallback callback) {
        BluetoothDevice device = getConnectedDevice();
        if(null == device || !BluetoothUtil.isBTConnected(device)){
            notifyErrorEvent(callback, new BaseError(1, 4114, "The device is not connected."));
            return;
        }
        if(null == cmd){
            notifyErrorEvent(callback, new BaseError(1, 4097, "cmd is null.."));
            return;
        }
        // A new sequence number is stamped on every send, so reusing one CommandBase object gives
        // it a new SN each time; the command is registered in CommandHelper before conversion.
        cmd.setOpCodeSn(BluetoothUtil.autoIncSN());
        CommandHelper.getInstance().putCommandBase(cmd);
        // The second argument is 1 for commands and 0 for responses (see sendCommandResponse),
        // which matches the packet type that handleReceiveCmd branches on.
        BasePacket basePacket = ParseHelper.convert2BasePacket(cmd, 1);
        // A null packet means ParseHelper could not encode this command; the error carries the
        // command id as its opcode.
        if(null == basePacket){
            BaseError error = new BaseError(3, 12292, "unknown cmd : " + cmd);
            error.setOpCode(cmd.getId());
            notifyErrorEvent(callback, error);
            return;
        }
        // The timeout and callback travel with the packet in the queue.
        DataInfo info = new DataInfo().setType(0).setBasePacket(basePacket)
                .setTimeoutMs(timeout)
                .setCallback(callback);
        getDataHandler().addSendData(info);
    }

    /**
     * Unlike sendCommandAsync, this assigns no new sequence number and sets no timeout, so the
     * caller must copy the SN of the request being answered, as handleReceiveCmd does.
     */
    @Override
    public void sendCommandResponse(CommandBase responseCmd, CommandCallback callback) {
        BluetoothDevice device = getConnectedDevice();
        if(null == device || !BluetoothUtil.isBTConnected(device)){
            notifyErrorEvent(callback, new BaseError(1, 4114, "The device is not connected."));
            return;
        }
        if(null == responseCmd){
            notifyErrorEvent(callback, new BaseError(1, 4097, "responseCmd is null."));
            return;
        }
        BasePacket basePacket = ParseHelper.convert2BasePacket(responseCmd, 0);
        if(null == basePacket){
            BaseError error = new BaseError(3, 12292, "unknown responseCmd : " + responseCmd);
            error.setOpCode(responseCmd.getId());
            notifyErrorEvent(callback, error);
            return;
        }
        DataInfo info = new DataInfo().setType(0).setBasePacket(basePacket).setCallback(callback);
        getDataHandler().addSendData(info);
    }

    /**
     * The helpers are recreated lazily if the object is used again, but the receiver is not
     * registered again here.
     */
    @Override
    public void release() {
        unregisterReceiver();
        destroyDataHandler();
        destroyDeviceStatusManager();
    }

    /**
     * This wrapper and the ones below build one command and send it with the default timeout, so
     * connection and encoding errors reach the callback through sendCommandAsync.
     */
    @Override
    public void getEqInfo(CommandCallback callback) {
        CommandBase cmd = CommandBuilder.buildGetEqValueCmd();
        sendCommandAsync(cmd, RcspConstant.DEFAULT_SEND_CMD_TIMEOUT, callback);
    }

    @Override
    public void configEqInfo(EqInfo eqInfo, CommandCallback callback) {
        // The null check comes before the build, because buildSetEqValueCmd reads the mode and
        // value from eqInfo.
        if(null == eqInfo){
            notifyErrorEvent(callback, new BaseError(1, 4097, "param is null."));
            return;
        }
        CommandBase cmd = CommandBuilder.buildSetEqValueCmd(eqInfo.getMode(), eqInfo.getValue());
        sendCommandAsync(cmd, RcspConstant.DEFAULT_SEND_CMD_TIMEOUT, callback);
    }

    @Override
    public void openAdvBroadcast(CommandCallback callback) {
        CommandBase cmd = CommandBuilder.buildCtrlAdvBroadcastCmd(RcspConstant.ADV_OP_OPEN_NOTIFY);
        sendCommandAsync(cmd, RcspConstant.DEFAULT_SEND_CMD_TIMEOUT, callback);
    }

    @Override
    public void closeAdvBroadcast(CommandCallback callback) {
        CommandBase cmd = CommandBuilder.buildCtrlAdvBroadcastCmd(RcspConstant.ADV_OP_CLOSE_NOTIFY);
        sendCommandAsync(cmd, RcspConstant.DEFAULT_SEND_CMD_TIMEOUT, callback);
    }

    @Override
    public void getAdvInfo(int attrType, CommandCallback callback) {
        CommandBase cmd = CommandBuilder.buildGetAdvInfoCmd(attrType);
        sendCommandAsync(cmd, RcspConstant.DEFAULT_SEND_CMD_TIMEOUT, callback);
    }

    @Override
    public void modifyAdvInfo(int attrType, byte[] advData, CommandCallback callback) {
        CommandBase cmd = CommandBuilder.buildSetAdvInfoCmd(attrType, advData);
        sendCommandAsync(cmd, RcspConstant.DEFAULT_SEND_CMD_TIMEOUT, callback);
    }

    @Override
    public void reboot(CommandCallback callback) {
        CommandBase cmd = new RebootDeviceCmd(new RebootDeviceParam(RcspConstant.DEVICE_REBOOT));
        sendCommandAsync(cmd, RcspConstant.DEFAULT_SEND_CMD_TIMEOUT, callback);
    }

    @Override
    public void restoreSettings(CommandCallback callback) {
        CommandBase cmd = CommandBuilder.buildADVSysOpCmd(RcspConstant.ADV_SYS_OP_RESTORE_SETTINGS);
        sendCommandAsync(cmd, RcspConstant.DEFAULT_SEND_CMD_TIMEOUT, callback);
    }

    @Override
    public void clearPairedRecord(CommandCallback callback) {
        CommandBase cmd = CommandBuilder.buildADVSysOpCmd(RcspConstant.ADV_SYS_OP_CLEAR_PAIRED_RECORD);
        sendCommandAsync(cmd, RcspConstant.DEFAULT_SEND_CMD_TIMEOUT, callback);
    }

    /**
     * 更新设备的时间
     */
    private void updateDeviceTime(){
        // Sends the current time as whole seconds, truncated by integer division (5,500 ms gives
        // 5), cast to int and converted to bytes with intToBigBytes; the result is only logged.
        modifyAdvInfo(7, CHexConverter.intToBigBytes((int) (Calendar.getInstance().getTimeInMillis()/1000L)), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                JL_Log.d(tag, "updateDeviceTime : " + command);
            }

            @Override
            public void onErrCode(BaseError error) {
                JL_Log.w(tag, "updateDeviceTime : onErrCode >> " + error);
            }
        });
    }

    /**
     * One shared callback handles every target-info request, so its retry counter carries over
     * between the connect flow and its own delayed retries.
     */
    private final CommandCallback mGetDeviceInfoCallback = new CommandCallback() {
        // Counts consecutive busy replies; it is reset to 0 on success, on other failures and when
        // retries run out.
        int reTry = 0;
        @Override
        public void onCommandResponse(CommandBase command) {
            int status = command.getStatus();
            switch (status){
                case 0:
                    reTry = 0;
                    TargetInfoResponse response = ((GetTargetInfoCmd) command).getResponse();
                    if(null != response){
                        getDeviceStatusManager().updateDeviceTargetInfo(getConnectedDevice(), response);
                        // Reports the current function even before the upgrade check, so listeners
                        // see the mode on every successful fetch.
                        onDeviceModeChange(response.getCurFunction());
                        boolean isMandatoryUpgrade = response.getMandatoryUpgradeFlag() == RcspConstant.FLAG_MANDATORY_UPGRADE;
                        if(isMandatoryUpgrade){
                            onMandatoryUpgrade(getConnectedDevice());
                        }
                    }else {
                        BaseError error = new BaseError(3, 12292, "Device Info is null.");
                        error.setCode(command.getId());
                        onError(error);
                    }
                    break;
                // A default placed before case 3 does not catch status 3, because Java matches
                // case labels whatever their order.
                default:
                    BaseError error = new BaseError(3, 12292, "Device processing command failed.Status : " + status);
                    error.setCode(command.getId());
                    onError(error);
                    reTry = 0;
                    break;
                case 3: //设备繁忙，延时重试
                    // Trace: the first busy reply makes reTry 1 and the second makes it 2, and
                    // each schedules a retry; the third makes it 3, reports error 12290 and
                    // resets, so a request is retried at most twice.
                    reTry++;
                    if(reTry < 3){
                        // After 500 ms the whole connected flow runs again, reading the connected
                        // device at that moment, and this also resends the time sync.
                        ContextUtil.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleDeviceConnectedEvent(getConnectedDevice());
                            }
                        }, 500);
                    }else {
                        BaseError error1 = new BaseError(3, 12290, "The device is busy.");
                        error1.setCode(command.getId());
                        onError(error1);
                        reTry = 0;
                    }
                    break;
            }
        }

        @Override
        public void onErrCode(BaseError error) {
            // The error object itself is changed: its message gets a prefix before it is passed to
            // onError.
            error.setMessage("Gain Device Info is failed. reason : " + error.getMessage());
            onError(error);
        }
    };

    /**
     * 处理设备连接事件
     *
     * @param device 回连设备
     */
    private void handleDeviceConnectedEvent(BluetoothDevice device) {
        // If target info is already cached, only the mandatory-upgrade flag is checked again and
        // no request is sent.
        if (null == device) return;
        DeviceStatus deviceStatus = getDeviceStatusManager().getDeviceStatus(device);
        JL_Log.d(tag, "handleDeviceConnectedEvent :: " + deviceStatus);
        if (null != deviceStatus && deviceStatus.getTargetInfo() != null) {
            boolean isMandatoryUpgrade = getDeviceStatusManager().isMandatoryUpgrade(device);
            if (isMandatoryUpgrade) {
                onMandatoryUpgrade(device);
            }
        } else {
            // The request is built with the argument -1; the response lands in
            // mGetDeviceInfoCallback, which stores it and may call this method again.
            CommandBase cmd = CommandBuilder.buildGetDeviceInfoCmd(-1);
            sendCommandAsync(cmd, RcspConstant.DEFAULT_SEND_CMD_TIMEOUT, mGetDeviceInfoCallback);
        }
        // The clock sync runs on every connect, whether or not target info was cached.
        updateDeviceTime();
    }

    /**
     * 处理设备断开连接事件
     *
     * @param device 回连设备
     */
    private void handleDeviceDisconnectedEvent(BluetoothDevice device) {
        // The queue is dropped first so no more packets are handled, then the device entry is
        // removed and the manager released; getDeviceStatusManager may create a manager just to
        // remove the entry.
        destroyDataHandler();
        getDeviceStatusManager().removeDeviceStatus(device);
        destroyDeviceStatusManager();
    }

    /**
     * Parses the packet into a command and dispatches it by opcode and packet type; a packet that
     * cannot be parsed is reported with its opcode as the error code.
     */
    private void handleReceiveCmd(BluetoothDevice device, BasePacket basePacket) {
        CommandBase cmd = ParseHelper.convert2Command(basePacket);
        if (null == cmd) {
            BaseError error = new BaseError(3, 12293, "parse data error");
            error.setCode(basePacket.getOpCode());
            onError(error);
            return;
        }
        int opCode = basePacket.getOpCode();
        int type = basePacket.getType();
        // Data commands are handled before the type check, so they reach onDeviceDataCmd whether
        // they arrive as command or response packets.
        if (opCode == Command.CMD_DATA) { //解析Data命令
            onDeviceDataCmd(device, (DataCmd) cmd);
            return;
        }
        if (type == 1) { //解析命令包
            // Listeners receive every known command first; only a few opcodes then get extra
            // handling here.
            if (Command.getValidCommandList().contains(opCode)) {
                onDeviceCommand(device, cmd);
                if (opCode == Command.CMD_ADV_DEV_REQUEST_OPERATION) { //设备请求ADV操作
                    RequestAdvOpParam param = ((RequestAdvOpCmd) cmd).getParam();
                    if (null == param) return;
                    switch (param.getOp()) {
                        case RcspConstant.ADV_REQUEST_OP_UPDATE_CONFIGURE:
                            // With a null callback, any send error goes to onError through
                            // notifyErrorEvent.
                            getAdvInfo(-1, null);
                            break;
                        case RcspConstant.ADV_REQUEST_OP_UPDATE_AFTER_REBOOT:
                            onAdvNeedReboot();
                            break;
                        case RcspConstant.ADV_REQUEST_OP_SYNC_TIME:
                            updateDeviceTime();
                            break;
                    }
                } else if (opCode == Command.CMD_SYS_INFO_AUTO_UPDATE) {
                    UpdateSysInfoParam param = ((UpdateSysInfoCmd) cmd).getParam();
                    handleAttrChange(param.getFunction(), param.getAttrBeanList());
                }

            } else {
                // An opcode not in the valid list is answered only when the device expects a
                // reply; the reply reuses the packet's SN with status 2, and a null callback sends
                // send errors to onError.
                if (basePacket.getHasResponse() == 1) {
                    CommandBase responseCmd = new CommandBase(opCode, "unknownCommand");
                    responseCmd.setOpCodeSn(basePacket.getOpCodeSn());
                    responseCmd.setStatus(2);
                    sendCommandResponse(responseCmd, null);
                }
            }
        } else { //解析响应包
            // Only responses with status 0 are handled; failed responses are dropped here without
            // an error.
            if (cmd.getStatus() != 0) return;
            switch (opCode) {
                case Command.CMD_GET_SYS_INFO:
                    SysInfoResponse response = ((GetSysInfoCmd) cmd).getResponse();
                    if (null == response) return;
                    handleAttrChange(response.getFunction(), response.getAttrs());
                    break;
                case Command.CMD_SYS_INFO_AUTO_UPDATE:
                    UpdateSysInfoParam param = ((UpdateSysInfoCmd) cmd).getParam();
                    handleAttrChange(param.getFunction(), param.getAttrBeanList());
                    break;
                case Command.CMD_ADV_GET_INFO:
                    ADVInfoResponse advInfoResponse = ((GetADVInfoCmd) cmd).getResponse();
                    // The cache is updated only when key settings are present and non-empty, but
                    // onAdvChange is called in every case, even with a null response.
                    if (null != advInfoResponse && null != advInfoResponse.getKeySettingsList() && advInfoResponse.getKeySettingsList().size() > 0) {
                        getDeviceStatusManager().updateDeviceAdvInfo(device, advInfoResponse);
                    }
                    onAdvChange(advInfoResponse);
                    break;
                case Command.CMD_SETTINGS_COMMUNICATION_MTU:
                    SettingsMtuResponse settingsMtuResponse = ((SettingsMtuCmd) cmd).getResponse();
                    if (null == settingsMtuResponse) return;
                    int realMtu = settingsMtuResponse.getRealMtu();
                    // The negotiated MTU sets both the send limit and the receive limit in
                    // ParseHelper.
                    ParseHelper.setMaxCommunicationMtu(realMtu);
                    ParseHelper.setMaxReceiveMtu(realMtu);
                    break;
            }
        }
    }

    /**
     * 处理设备属性改变
     *
     * @param function 功能
     * @param attrBeans 属性列表
     */
    private void handleAttrChange(byte function, List<AttrBean> attrBeans){
        // Each bean is read against the one function code, so a list mixes attribute types of a
        // single function; null beans and unhandled types are skipped.
        if(null == attrBeans) return;
        for (AttrBean bean : attrBeans) {
            if (null == bean) continue;
            switch (function) {
                case AttrAndFunCode.SYS_INFO_FUNCTION_PUBLIC:
                    switch (bean.getType()) {
                        case AttrAndFunCode.SYS_INFO_ATTR_VOLUME:
                            // Volume parsing also needs the cached device info of the device that
                            // is connected now, which may be null if target info was never
                            // fetched.
                            onVolumeChange(ParseHelper.convertToVolumeInfo(bean, getDeviceStatusManager().getDeviceInfo(getConnectedDevice())));
                            break;
                        case AttrAndFunCode.SYS_INFO_ATTR_BATTERY:
                            // Battery and file-type attributes are matched on purpose so that they
                            // do nothing.
                            break;
                        case AttrAndFunCode.SYS_INFO_ATTR_FILE_TYPE:
                            break;
                        case AttrAndFunCode.SYS_INFO_ATTR_EQ:
                            onEqChange(ParseHelper.convertToEqInfo(bean));
                            break;
                        case AttrAndFunCode.SYS_INFO_ATTR_CUR_MODE_TYPE:
                            byte[] attrData = bean.getAttrData();
                            // Only the first byte is used as the mode; empty data is ignored.
                            if (null != attrData && attrData.length > 0) {
                                onDeviceModeChange(attrData[0]);
                            }
                            break;
                    }
                    break;
                case AttrAndFunCode.SYS_INFO_FUNCTION_MUSIC:
                    switch (bean.getType()) {
                        case AttrAndFunCode.SYS_INFO_ATTR_MUSIC_STATUS_INFO:
                            MusicStatusInfo musicStatusInfo = ParseHelper.convertToMusicStatus(bean);
                            JL_Log.d(tag, "handleAttrChange : " + musicStatusInfo);
                            onMusicStatusChange(musicStatusInfo);
                            break;
                        case AttrAndFunCode.SYS_INFO_ATTR_MUSIC_PLAY_MODE:
                            onPlayModeChange(ParseHelper.convertToPlayModeInfo(bean));
                            break;
                        case AttrAndFunCode.SYS_INFO_ATTR_MUSIC_FILE_NAME_INFO:
                            onMusicChange(ParseHelper.convertToMusicInfo(bean));
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * With a callback, the error is posted to the main thread; without one, onError runs at once
     * on the calling thread.
     */
    private void notifyErrorEvent(CommandCallback callback, BaseError error) {
        if (null == error) return;
        if (null != callback) {
            callbackErrorEvent(callback, error);
        } else {
            onError(error);
        }
    }

    private void callbackErrorEvent(final CommandCallback callback, final BaseError error) {
        if (null == callback || null == error) return;
        // Posting keeps callback delivery on the main thread even when the error is raised on
        // another thread.
        ContextUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onErrCode(error);
            }
        });
    }
}
