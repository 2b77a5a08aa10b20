/*
 * Groups the two cached replies for one device, either of which stays null until set. toString
 * relies on each reply's own toString and prints null for an unset one.
 */
package com.jieli.jl_bt_rcsp.data.model;

import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.TargetInfoResponse;

/**
 * 设备状态: what is cached for a connected device, its target info and its ADV info.
 */
public class DeviceStatus {
    private TargetInfoResponse targetInfo;
    private ADVInfoResponse advInfo;

    public TargetInfoResponse getTargetInfo() {
        return targetInfo;
    }

    public void setTargetInfo(TargetInfoResponse targetInfo) {
        this.targetInfo = targetInfo;
    }

    public ADVInfoResponse getAdvInfo() {
        return advInfo;
    }

    public void setAdvInfo(ADVInfoResponse advInfo) {
        this.advInfo = advInfo;
    }

    @Override
    public String toString() {
        return "DeviceStatus{targetInfo=" + targetInfo + ", advInfo=" + advInfo + '}';
    }
}
