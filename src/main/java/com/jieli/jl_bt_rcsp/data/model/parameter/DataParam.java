package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * 数据命令参数: the data as given; the xmOpCode is kept in BaseParameter.
 */
public class DataParam extends BaseParameter {

    public DataParam(byte[] data) {
        // Stores the array as given, so null or empty data passes through unchanged.
        setParamData(data);
    }
}
