/*
 * Carries a function code byte and a list of AttrBean attributes as a CommonResponse.
 */
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.AttrBean;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

import java.util.List;

public class SysInfoResponse extends CommonResponse {
    private byte function;
    private List<AttrBean> attrs;

    public void setFunction(byte function) {
        this.function = function;
    }

    public byte getFunction() {
        return function;
    }

    public void setAttrs(List<AttrBean> attrs) {
        this.attrs = attrs;
    }

    /**
     * Returns the stored list reference, which stays null until setAttrs is called.
     */
    public List<AttrBean> getAttrs() {
        return attrs;
    }
}
