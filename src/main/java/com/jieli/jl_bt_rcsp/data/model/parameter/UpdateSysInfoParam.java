package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.AttrBean;

import java.util.List;

/**
 * The 0x09 parameter has the same fields and payload as the 0x08 one: the function byte, then
 * each attribute's data.
 */
public class UpdateSysInfoParam extends SetSysInfoParam {

    public UpdateSysInfoParam(byte function, List<AttrBean> attrBeanList) {
        super(function, attrBeanList);
    }
}
