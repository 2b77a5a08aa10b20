package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * 设置广播配置信息参数: the bytes as given (CommandBuilder supplies one [len][type][data] record).
 */
public class SetADVInfoParam extends BaseParameter {

    /**
     * The record is not checked for length or format here.
     */
    public SetADVInfoParam(byte[] data) {
        setParamData(data);
    }
}
