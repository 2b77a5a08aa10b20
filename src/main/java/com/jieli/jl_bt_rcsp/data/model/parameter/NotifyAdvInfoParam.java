/*
 * Holds the fields of a device's self-announcement as plain get/set pairs. Unlike the other
 * parameters here, it does not override getParamData and has no wire layout of its own.
 * getParamData therefore returns only what setParamData stored on the base class, or null if
 * nothing was stored. Nothing here fills or checks these fields, so anything never set keeps
 * Java's default of 0, false or null.
 */
package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * 设备通告的配置信息(0xC2): vid, uid, pid, chip type and version, EDR address, action, battery levels with charging flags, seq.
 */
public class NotifyAdvInfoParam extends BaseParameter {
    /**
     * vid, uid, pid, chipType and version are stored as whole ints with no range check, so they
     * hold whatever the code that fills this object passes in.
     */
    private int vid;
    private int uid;
    private int pid;
    private int chipType;
    private int version;
    /**
     * Holds the address as text in whatever format the setter received; nothing here parses or
     * normalises it.
     */
    private String edrAddr;
    private int action;
    /**
     * There are three flag and level pairs: leftCharging with leftDeviceQuantity, rightCharging
     * with rightDeviceQuantity, and deviceCharging with chargingBinQuantity. Each field has its
     * own setter, so a flag and its level stay consistent only if the code that fills them sets
     * both.
     */
    private boolean leftCharging;
    private int leftDeviceQuantity;
    private boolean rightCharging;
    private int rightDeviceQuantity;
    private boolean deviceCharging;
    private int chargingBinQuantity;
    /**
     * seq is stored as given with no wrap or range handling.
     */
    private int seq;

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

    public int getChipType() {
        return chipType;
    }

    public void setChipType(int chipType) {
        this.chipType = chipType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public void setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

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

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
