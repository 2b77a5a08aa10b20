/*
 * Carries the parsed device info fields on top of the raw payload kept by CommonResponse. Each
 * field is a plain get/set pair with no checks, so unset ints read as 0 and unset strings read as
 * null.
 */
package com.jieli.jl_bt_ota.model.response;

import com.jieli.jl_bt_ota.model.base.CommonResponse;

/**
 * 设备信息: the firmware version, mandatory-upgrade flag and project code the OTA library reads
 * from the device info reply.
 */
public class TargetInfoResponse extends CommonResponse {
    private int versionCode;
    private String versionName;
    private int mandatoryUpgradeFlag;
    private String projectCode;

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

    public int getMandatoryUpgradeFlag() {
        return mandatoryUpgradeFlag;
    }

    public void setMandatoryUpgradeFlag(int mandatoryUpgradeFlag) {
        this.mandatoryUpgradeFlag = mandatoryUpgradeFlag;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    /**
     * Prints the four parsed fields for logging but leaves out the raw payload, so two replies
     * with equal fields print the same text.
     */
    @Override
    public String toString() {
        return "TargetInfoResponse{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", mandatoryUpgradeFlag=" + mandatoryUpgradeFlag +
                ", projectCode='" + projectCode + '\'' +
                '}';
    }
}
