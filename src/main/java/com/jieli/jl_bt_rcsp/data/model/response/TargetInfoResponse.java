/*
 * Mutable holder for the attributes a device reports about itself, filled one setter at a time and
 * read through matching getters. Every field starts at its Java default, so an attribute that was
 * never set reads as null, 0 or false and cannot be told apart from a real zero or false. No
 * setter validates or normalizes its input, and toString prints every field in declaration order.
 */
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * 设备信息: the attributes of the 0x03 reply.
 */
public class TargetInfoResponse extends CommonResponse {
    /**
     * Stored as text exactly as set; nothing here parses or compares it.
     */
    private String protocolVersion;
    private int quantity;
    /**
     * volume and maxVol are independent; nothing here checks that volume stays within 0..maxVol.
     */
    private int volume;
    private int maxVol;
    /**
     * Kept as a string in whatever format the setter receives; no address format is checked.
     */
    private String edrAddr;
    private int edrProfile;
    private int edrStatus;
    private int platform;
    private String license;
    /**
     * A plain int; the getter returns all bits at once, so callers test individual bits themselves
     * with a mask.
     */
    private int functionMask;
    /**
     * A signed byte, so a value of 0x80 or above reads as negative, e.g. 0x81 gives -127; mask
     * with 0xFF to get 0..255.
     */
    private byte curFunction;
    /**
     * versionCode and versionName are set separately and can disagree; nothing ties one to the
     * other.
     */
    private int versionCode;
    private String versionName;
    private int sdkType;
    /**
     * Same as versionCode and versionName: the uboot code and name are stored independently.
     */
    private int ubootVersionCode;
    private String ubootVersionName;
    /**
     * False by default, so a reply that never sets it reads as unsupported.
     */
    private boolean supportDoubleBackup;
    /**
     * Also false by default, so an unset value reads as not needed.
     */
    private boolean needBootLoader;
    /**
     * Stored as a raw int; any nonzero value is kept as is, not folded to a boolean.
     */
    private int mandatoryUpgradeFlag;
    /**
     * vid and pid are separate ints with no range check, so any value is stored unchanged.
     */
    private int vid;
    private int pid;
    private String authKey;
    private String projectCode;
    /**
     * Null until set; toString then prints the text null.
     */
    private String name;

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getMaxVol() {
        return maxVol;
    }

    public void setMaxVol(int maxVol) {
        this.maxVol = maxVol;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public void setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
    }

    public int getEdrProfile() {
        return edrProfile;
    }

    public void setEdrProfile(int edrProfile) {
        this.edrProfile = edrProfile;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    public void setEdrStatus(int edrStatus) {
        this.edrStatus = edrStatus;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public int getFunctionMask() {
        return functionMask;
    }

    public void setFunctionMask(int functionMask) {
        this.functionMask = functionMask;
    }

    public byte getCurFunction() {
        return curFunction;
    }

    public void setCurFunction(byte curFunction) {
        this.curFunction = curFunction;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getSdkType() {
        return sdkType;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public int getUbootVersionCode() {
        return ubootVersionCode;
    }

    public void setUbootVersionCode(int ubootVersionCode) {
        this.ubootVersionCode = ubootVersionCode;
    }

    public String getUbootVersionName() {
        return ubootVersionName;
    }

    public void setUbootVersionName(String ubootVersionName) {
        this.ubootVersionName = ubootVersionName;
    }

    public boolean isSupportDoubleBackup() {
        return supportDoubleBackup;
    }

    public void setSupportDoubleBackup(boolean supportDoubleBackup) {
        this.supportDoubleBackup = supportDoubleBackup;
    }

    public boolean isNeedBootLoader() {
        return needBootLoader;
    }

    public void setNeedBootLoader(boolean needBootLoader) {
        this.needBootLoader = needBootLoader;
    }

    public int getMandatoryUpgradeFlag() {
        return mandatoryUpgradeFlag;
    }

    public void setMandatoryUpgradeFlag(int mandatoryUpgradeFlag) {
        this.mandatoryUpgradeFlag = mandatoryUpgradeFlag;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as the text null and curFunction as a signed decimal,
        // e.g. -127 for 0x81.
        return "TargetInfoResponse{" +
                "protocolVersion=" + protocolVersion +
                ", quantity=" + quantity +
                ", volume=" + volume +
                ", maxVol=" + maxVol +
                ", edrAddr=" + edrAddr +
                ", edrProfile=" + edrProfile +
                ", edrStatus=" + edrStatus +
                ", platform=" + platform +
                ", license=" + license +
                ", functionMask=" + functionMask +
                ", curFunction=" + curFunction +
                ", versionCode=" + versionCode +
                ", versionName=" + versionName +
                ", sdkType=" + sdkType +
                ", ubootVersionCode=" + ubootVersionCode +
                ", ubootVersionName=" + ubootVersionName +
                ", supportDoubleBackup=" + supportDoubleBackup +
                ", needBootLoader=" + needBootLoader +
                ", mandatoryUpgradeFlag=" + mandatoryUpgradeFlag +
                ", vid=" + vid +
                ", pid=" + pid +
                ", authKey=" + authKey +
                ", projectCode=" + projectCode +
                ", name=" + name +
                '}';
    }
}
