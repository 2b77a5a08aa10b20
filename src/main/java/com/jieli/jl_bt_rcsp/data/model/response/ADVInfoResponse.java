/*
 * Mutable holder for broadcast-configuration attributes, with two nested value types for per-key
 * and per-LED entries kept in lists. Fields start at their Java defaults, so an attribute that was
 * never set reads as false, 0 or null and cannot be told apart from a real false or zero. The
 * lists are stored and returned by reference, so edits made through either the setter's argument
 * or the getter's result change this object.
 */
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

import java.util.List;

/**
 * 广播配置信息: the attributes of the 0xC1 reply; only the requested ones are set.
 */
public class ADVInfoResponse extends CommonResponse {
    /**
     * The left, right and whole-device charging flags each pair with a quantity field below; the
     * two are set independently and nothing checks one against the other.
     */
    private boolean leftCharging;
    /**
     * Stored as given, with no range check; an unset value reads as 0.
     */
    private int leftDeviceQuantity;
    private boolean rightCharging;
    private int rightDeviceQuantity;
    private boolean deviceCharging;
    private int chargingBinQuantity;
    /**
     * Null until set; toString then prints the text null.
     */
    private String deviceName;
    /**
     * Null, not empty, when keys were never set, so check for null before iterating.
     */
    private List<KeySettings> keySettingsList;
    /**
     * Same rule as keySettingsList: null when unset.
     */
    private List<LedSettings> ledSettingsList;
    /**
     * Raw code kept as an int; no value is checked or mapped here.
     */
    private int micChannel;
    private int workModel;
    /**
     * vid, uid and pid are three independent ints; none is derived from another or range-checked.
     */
    private int vid;
    private int uid;
    private int pid;
    /**
     * Raw int rather than a boolean, so any code the setter receives is kept unchanged.
     */
    private int inEarSettings;

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public void setLeftCharging(boolean leftCharging) {
        this.leftCharging = leftCharging;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public void setLeftDeviceQuantity(int leftDeviceQuantity) {
        this.leftDeviceQuantity = leftDeviceQuantity;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public void setRightCharging(boolean rightCharging) {
        this.rightCharging = rightCharging;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public void setRightDeviceQuantity(int rightDeviceQuantity) {
        this.rightDeviceQuantity = rightDeviceQuantity;
    }

    public boolean isDeviceCharging() {
        return deviceCharging;
    }

    public void setDeviceCharging(boolean deviceCharging) {
        this.deviceCharging = deviceCharging;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }

    public void setChargingBinQuantity(int chargingBinQuantity) {
        this.chargingBinQuantity = chargingBinQuantity;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Returns the stored list itself, so a caller's add or remove changes this response.
     */
    public List<KeySettings> getKeySettingsList() {
        return keySettingsList;
    }

    /**
     * Keeps the caller's list reference; later edits to that list show up here.
     */
    public void setKeySettingsList(List<KeySettings> keySettingsList) {
        this.keySettingsList = keySettingsList;
    }

    public List<LedSettings> getLedSettingsList() {
        return ledSettingsList;
    }

    public void setLedSettingsList(List<LedSettings> ledSettingsList) {
        this.ledSettingsList = ledSettingsList;
    }

    public int getMicChannel() {
        return micChannel;
    }

    public void setMicChannel(int micChannel) {
        this.micChannel = micChannel;
    }

    public int getWorkModel() {
        return workModel;
    }

    public void setWorkModel(int workModel) {
        this.workModel = workModel;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getInEarSettings() {
        return inEarSettings;
    }

    public void setInEarSettings(int inEarSettings) {
        this.inEarSettings = inEarSettings;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, which for a standard list calls each entry's
        // toString, e.g. keySettingsList=[KeySettings{keyNum=1, action=2, function=3}].
        return "ADVInfoResponse{" +
                "leftCharging=" + leftCharging +
                ", leftDeviceQuantity=" + leftDeviceQuantity +
                ", rightCharging=" + rightCharging +
                ", rightDeviceQuantity=" + rightDeviceQuantity +
                ", deviceCharging=" + deviceCharging +
                ", chargingBinQuantity=" + chargingBinQuantity +
                ", deviceName=" + deviceName +
                ", keySettingsList=" + keySettingsList +
                ", ledSettingsList=" + ledSettingsList +
                ", micChannel=" + micChannel +
                ", workModel=" + workModel +
                ", vid=" + vid +
                ", uid=" + uid +
                ", pid=" + pid +
                ", inEarSettings=" + inEarSettings +
                '}';
    }

    /**
     * 按键设置: key number, action (128..255 are call-mode actions) and function.
     */
    public static class KeySettings {
        /**
         * Plain ints stored without range checks.
         */
        private int keyNum;
        private int action;
        private int function;

        public int getKeyNum() {
            return keyNum;
        }

        public void setKeyNum(int keyNum) {
            this.keyNum = keyNum;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public int getFunction() {
            return function;
        }

        public void setFunction(int function) {
            this.function = function;
        }

        @Override
        public String toString() {
            // For keyNum 1, action 2, function 3 this builds KeySettings{keyNum=1, action=2,
            // function=3}.
            return "KeySettings{keyNum=" + keyNum + ", action=" + action + ", function=" + function + '}';
        }
    }

    /**
     * 灯效设置: scene and effect.
     */
    public static class LedSettings {
        /**
         * Raw ints; scene and effect are not checked against each other or against any range.
         */
        private int scene;
        private int effect;

        public int getScene() {
            return scene;
        }

        public void setScene(int scene) {
            this.scene = scene;
        }

        public int getEffect() {
            return effect;
        }

        public void setEffect(int effect) {
            this.effect = effect;
        }

        @Override
        public String toString() {
            // For scene 2 and effect 5 this gives LedSettings{scene=2, effect=5}.
            return "LedSettings{scene=" + scene + ", effect=" + effect + '}';
        }
    }
}
