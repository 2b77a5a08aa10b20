/*
 * A Parcelable value object holding about twenty values read from a scanned device: ids, chip
 * type, version, a classic address, state flags, left, right and case charge values, a hash, a
 * paired flag, a phone address and custom bytes. Every setter returns the same object, so values
 * can be set in one chained expression. The Parcel constructor and writeToParcel must handle the
 * fields in exactly the same order and with the same types, because a Parcel carries no field
 * names.
 */
package com.jieli.jl_bt_connect.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * BLE广播信息: what BluetoothUtil.checkBleScanData parses from a device's advert. Parcelable, so
 * it can travel in a Bundle.
 */
public class BleScanMessage implements Parcelable {
    private int vid;
    private int uid;
    private int pid;
    private int chipType;
    private int version;
    private boolean showDialog;
    private String edrAddr;
    private int seq;
    private int action;
    private int edrStatus;
    private boolean leftCharging;
    private int leftDeviceQuantity;
    private boolean rightCharging;
    private int rightDeviceQuantity;
    private boolean deviceCharging;
    private int chargingBinQuantity;
    private byte[] hash;
    private int pairedFlag;
    private byte[] phoneVirtualAddress;
    private String flagContent;
    private byte[] customData;

    public BleScanMessage() {
    }

    /**
     * Rebuilds a message by reading the Parcel in the order writeToParcel wrote it. Adding,
     * removing or reordering a field here without the same change in writeToParcel shifts every
     * later read onto the wrong bytes.
     */
    protected BleScanMessage(Parcel in) {
        vid = in.readInt();
        uid = in.readInt();
        pid = in.readInt();
        chipType = in.readInt();
        version = in.readInt();
        // Booleans travel as one byte. writeToParcel stores 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        showDialog = in.readByte() != 0;
        edrAddr = in.readString();
        seq = in.readInt();
        action = in.readInt();
        edrStatus = in.readInt();
        leftCharging = in.readByte() != 0;
        leftDeviceQuantity = in.readInt();
        rightCharging = in.readByte() != 0;
        rightDeviceQuantity = in.readInt();
        deviceCharging = in.readByte() != 0;
        chargingBinQuantity = in.readInt();
        // createByteArray returns null when writeByteArray was given null, so a missing hash stays
        // null after the round trip instead of becoming an empty array.
        hash = in.createByteArray();
        pairedFlag = in.readInt();
        phoneVirtualAddress = in.createByteArray();
        flagContent = in.readString();
        customData = in.createByteArray();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel the class, for example from a
     * Bundle, so the field must stay public, static and named CREATOR.
     */
    public static final Creator<BleScanMessage> CREATOR = new Creator<BleScanMessage>() {
        @Override
        public BleScanMessage createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads all fields in order.
            return new BleScanMessage(in);
        }

        @Override
        public BleScanMessage[] newArray(int size) {
            return new BleScanMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vid);
        dest.writeInt(uid);
        dest.writeInt(pid);
        dest.writeInt(chipType);
        dest.writeInt(version);
        // Encodes showDialog as 1 or 0. The same one-byte scheme is used for the three charging
        // flags below.
        dest.writeByte((byte) (showDialog ? 1 : 0));
        dest.writeString(edrAddr);
        dest.writeInt(seq);
        dest.writeInt(action);
        dest.writeInt(edrStatus);
        dest.writeByte((byte) (leftCharging ? 1 : 0));
        dest.writeInt(leftDeviceQuantity);
        dest.writeByte((byte) (rightCharging ? 1 : 0));
        dest.writeInt(rightDeviceQuantity);
        dest.writeByte((byte) (deviceCharging ? 1 : 0));
        dest.writeInt(chargingBinQuantity);
        // writeByteArray accepts null, and the reader turns it back into null.
        dest.writeByteArray(hash);
        dest.writeInt(pairedFlag);
        dest.writeByteArray(phoneVirtualAddress);
        dest.writeString(flagContent);
        dest.writeByteArray(customData);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    public int getVid() {
        return vid;
    }

    /**
     * Returns this so setters can chain, for example new
     * BleScanMessage().setVid(1).setPid(2).setVersion(3) builds a message in one expression.
     */
    public BleScanMessage setVid(int vid) {
        this.vid = vid;
        return this;
    }

    public int getUid() {
        return uid;
    }

    public BleScanMessage setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public int getPid() {
        return pid;
    }

    public BleScanMessage setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public int getChipType() {
        return chipType;
    }

    public BleScanMessage setChipType(int chipType) {
        this.chipType = chipType;
        return this;
    }

    public int getVersion() {
        return version;
    }

    public BleScanMessage setVersion(int version) {
        this.version = version;
        return this;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public BleScanMessage setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public BleScanMessage setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
        return this;
    }

    public int getSeq() {
        return seq;
    }

    public BleScanMessage setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    public int getAction() {
        return action;
    }

    public BleScanMessage setAction(int action) {
        this.action = action;
        return this;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    public BleScanMessage setEdrStatus(int edrStatus) {
        this.edrStatus = edrStatus;
        return this;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public BleScanMessage setLeftCharging(boolean leftCharging) {
        this.leftCharging = leftCharging;
        return this;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public BleScanMessage setLeftDeviceQuantity(int leftDeviceQuantity) {
        this.leftDeviceQuantity = leftDeviceQuantity;
        return this;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public BleScanMessage setRightCharging(boolean rightCharging) {
        this.rightCharging = rightCharging;
        return this;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public BleScanMessage setRightDeviceQuantity(int rightDeviceQuantity) {
        this.rightDeviceQuantity = rightDeviceQuantity;
        return this;
    }

    public boolean isDeviceCharging() {
        return deviceCharging;
    }

    public BleScanMessage setDeviceCharging(boolean deviceCharging) {
        this.deviceCharging = deviceCharging;
        return this;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }

    public BleScanMessage setChargingBinQuantity(int chargingBinQuantity) {
        this.chargingBinQuantity = chargingBinQuantity;
        return this;
    }

    public byte[] getHash() {
        // Returns the stored array itself, so changing its bytes changes this message.
        return hash;
    }

    public BleScanMessage setHash(byte[] hash) {
        // Keeps the caller's array reference, so later changes the caller makes to that array show
        // up here. The same holds for phoneVirtualAddress and customData.
        this.hash = hash;
        return this;
    }

    public int getPairedFlag() {
        return pairedFlag;
    }

    public BleScanMessage setPairedFlag(int pairedFlag) {
        this.pairedFlag = pairedFlag;
        return this;
    }

    public byte[] getPhoneVirtualAddress() {
        return phoneVirtualAddress;
    }

    public BleScanMessage setPhoneVirtualAddress(byte[] phoneVirtualAddress) {
        this.phoneVirtualAddress = phoneVirtualAddress;
        return this;
    }

    public String getFlagContent() {
        return flagContent;
    }

    public BleScanMessage setFlagContent(String flagContent) {
        this.flagContent = flagContent;
        return this;
    }

    public byte[] getCustomData() {
        return customData;
    }

    public BleScanMessage setCustomData(byte[] customData) {
        this.customData = customData;
        return this;
    }

    @Override
    public String toString() {
        // Prints the byte arrays through Arrays.toString, so their contents appear, as in [1, 2],
        // and a null array prints as null.
        return "BleScanMessage{" +
                "vid=" + vid +
                ", uid=" + uid +
                ", pid=" + pid +
                ", chipType=" + chipType +
                ", version=" + version +
                ", showDialog=" + showDialog +
                ", edrAddr='" + edrAddr + '\'' +
                ", seq=" + seq +
                ", action=" + action +
                ", edrStatus=" + edrStatus +
                ", leftCharging=" + leftCharging +
                ", leftDeviceQuantity=" + leftDeviceQuantity +
                ", rightCharging=" + rightCharging +
                ", rightDeviceQuantity=" + rightDeviceQuantity +
                ", deviceCharging=" + deviceCharging +
                ", chargingBinQuantity=" + chargingBinQuantity +
                ", hash=" + Arrays.toString(hash) +
                ", pairedFlag=" + pairedFlag +
                ", phoneVirtualAddress=" + Arrays.toString(phoneVirtualAddress) +
                ", flagContent='" + flagContent + '\'' +
                ", customData=" + Arrays.toString(customData) +
                '}';
    }
}
