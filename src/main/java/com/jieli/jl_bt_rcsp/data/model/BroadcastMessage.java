/*
 * Holds the values of one broadcast message as plain mutable fields that are filled through
 * setters and read through getters. The class does no parsing or checking of its own. A new
 * instance starts with every int at 0, every boolean false and every array null, so a reader must
 * handle fields that were never set. toString dumps every field, printing the three byte arrays
 * element by element.
 */
package com.jieli.jl_bt_rcsp.data.model;

import java.util.Arrays;

public class BroadcastMessage {

    private int vid;

    /**
     * This field is separate from mBroadcastFlag. getFlag and setFlag touch only this one, while
     * getBroadcastFlag and setBroadcastFlag touch the other, and nothing keeps the two in step.
     */
    private int flag;

    /**
     * Kept as a signed byte, so a raw value above 127 reads back negative: 0xF0 gives -16 from
     * getVerify and in toString.
     */
    private byte verify;

    private boolean isRightDevAttachable;

    private boolean isLeftDevAttachable;

    private boolean isRightDevFindable;

    private boolean isLeftDevFindable;

    private int devColor;

    /**
     * The accessors drop the m prefix, but toString keeps it, printing "mBroadcastFlag=".
     */
    private int mBroadcastFlag;

    private int twsStatus;
    private int devAction;

    /*!< 加密策略 */
    private int encPolicy;

    /*!< 是否有配对记录 */
    private boolean isHasPairedRecord;

    private int boxStatus;

    /**
     * Each charging flag and the quantity that follows it are set independently. Nothing ties one
     * to the other, and no range is enforced on any quantity.
     */
    private boolean isLeftCharging;
    /*!< 左耳电量*/
    private int leftDeviceQuantity;

    private boolean isRightCharging;
    /*!< 右耳电量*/
    private int rightDeviceQuantity;

    private boolean isDeviceCharging;
    /*!< 充电仓电量*/
    private int chargingBinQuantity;

    /**
     * This array, rightDevAddr and leftDevAddr are kept by reference. The setter stores the
     * caller's array and the getter hands back that same array, so a later write by either side
     * shows up here.
     */
    private byte[] macLap;

    /*!< 右耳地址 */
    private byte[] rightDevAddr;

    /*!< 广播包序列号 */
    private int seq;

    /*!< 左耳地址 */
    private byte[] leftDevAddr;

    /**
     * Leaves every field at its Java default, and no constructor takes values, so each field must
     * be set one by one.
     */
    public BroadcastMessage() {
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public byte getVerify() {
        return verify;
    }

    public void setVerify(byte verify) {
        this.verify = verify;
    }

    public boolean isRightDevAttachable() {
        return isRightDevAttachable;
    }

    /**
     * The boolean fields carry an is prefix that their accessors drop: the field
     * isRightDevAttachable is read by isRightDevAttachable() and written by setRightDevAttachable.
     */
    public void setRightDevAttachable(boolean rightDevAttachable) {
        isRightDevAttachable = rightDevAttachable;
    }

    public boolean isLeftDevAttachable() {
        return isLeftDevAttachable;
    }

    public void setLeftDevAttachable(boolean leftDevAttachable) {
        isLeftDevAttachable = leftDevAttachable;
    }

    public boolean isRightDevFindable() {
        return isRightDevFindable;
    }

    public void setRightDevFindable(boolean rightDevFindable) {
        isRightDevFindable = rightDevFindable;
    }

    public boolean isLeftDevFindable() {
        return isLeftDevFindable;
    }

    public void setLeftDevFindable(boolean leftDevFindable) {
        isLeftDevFindable = leftDevFindable;
    }

    public int getDevColor() {
        return devColor;
    }

    public void setDevColor(int devColor) {
        this.devColor = devColor;
    }

    public int getBroadcastFlag() {
        return mBroadcastFlag;
    }

    public void setBroadcastFlag(int mBroadcastFlag) {
        this.mBroadcastFlag = mBroadcastFlag;
    }

    public int getTwsStatus() {
        return twsStatus;
    }

    public void setTwsStatus(int twsStatus) {
        this.twsStatus = twsStatus;
    }

    public int getDevAction() {
        return devAction;
    }

    public void setDevAction(int devAction) {
        this.devAction = devAction;
    }

    public int getEncPolicy() {
        return encPolicy;
    }

    public void setEncPolicy(int encPolicy) {
        this.encPolicy = encPolicy;
    }

    public boolean isHasPairedRecord() {
        return isHasPairedRecord;
    }

    /**
     * The getter keeps "Has" after "is" (isHasPairedRecord), while the setter is
     * setHasPairedRecord.
     */
    public void setHasPairedRecord(boolean hasPairedRecord) {
        isHasPairedRecord = hasPairedRecord;
    }

    public int getBoxStatus() {
        return boxStatus;
    }

    public void setBoxStatus(int boxStatus) {
        this.boxStatus = boxStatus;
    }

    public boolean isLeftCharging() {
        return isLeftCharging;
    }

    public void setLeftCharging(boolean leftCharging) {
        isLeftCharging = leftCharging;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public void setLeftDeviceQuantity(int leftDeviceQuantity) {
        this.leftDeviceQuantity = leftDeviceQuantity;
    }

    public boolean isRightCharging() {
        return isRightCharging;
    }

    public void setRightCharging(boolean rightCharging) {
        isRightCharging = rightCharging;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public void setRightDeviceQuantity(int rightDeviceQuantity) {
        this.rightDeviceQuantity = rightDeviceQuantity;
    }

    public boolean isDeviceCharging() {
        return isDeviceCharging;
    }

    public void setDeviceCharging(boolean deviceCharging) {
        isDeviceCharging = deviceCharging;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }

    public void setChargingBinQuantity(int chargingBinQuantity) {
        this.chargingBinQuantity = chargingBinQuantity;
    }

    public byte[] getMacLap() {
        return macLap;
    }

    /**
     * The array is not copied, and null is accepted; toString then prints "null" for it.
     */
    public void setMacLap(byte[] macLap) {
        this.macLap = macLap;
    }

    public byte[] getRightDevAddr() {
        return rightDevAddr;
    }

    public void setRightDevAddr(byte[] rightDevAddr) {
        this.rightDevAddr = rightDevAddr;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * Stored exactly as given, with no ordering or wrap-around check against earlier messages.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public byte[] getLeftDevAddr() {
        return leftDevAddr;
    }

    /**
     * Like the other address setter, this stores the caller's array directly, with no length
     * check.
     */
    public void setLeftDevAddr(byte[] leftDevAddr) {
        this.leftDevAddr = leftDevAddr;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each byte as a signed decimal in brackets, or "null" for an unset
        // array, so a byte of 0xAA shows as -86 rather than in hex.
        return "BroadcastMessage{" +
                "vid=" + vid +
                ", flag=" + flag +
                ", verify=" + verify +
                ", isRightDevAttachable=" + isRightDevAttachable +
                ", isLeftDevAttachable=" + isLeftDevAttachable +
                ", isRightDevFindable=" + isRightDevFindable +
                ", isLeftDevFindable=" + isLeftDevFindable +
                ", devColor=" + devColor +
                ", mBroadcastFlag=" + mBroadcastFlag +
                ", twsStatus=" + twsStatus +
                ", devAction=" + devAction +
                ", encPolicy=" + encPolicy +
                ", isHasPairedRecord=" + isHasPairedRecord +
                ", boxStatus=" + boxStatus +
                ", isLeftCharging=" + isLeftCharging +
                ", leftDeviceQuantity=" + leftDeviceQuantity +
                ", isRightCharging=" + isRightCharging +
                ", rightDeviceQuantity=" + rightDeviceQuantity +
                ", isDeviceCharging=" + isDeviceCharging +
                ", chargingBinQuantity=" + chargingBinQuantity +
                ", macLap=" + Arrays.toString(macLap) +
                ", rightDevAddr=" + Arrays.toString(rightDevAddr) +
                ", seq=" + seq +
                ", leftDevAddr=" + Arrays.toString(leftDevAddr) +
                '}';
    }

}
