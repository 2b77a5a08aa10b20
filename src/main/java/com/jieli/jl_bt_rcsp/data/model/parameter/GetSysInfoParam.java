package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.util.CHexConverter;

/**
 * Builds a fixed five-byte payload: the function byte followed by four bytes taken from the int
 * mask.
 */
public class GetSysInfoParam extends BaseParameter {

    private int mask;
    private byte function;

    public byte getFunction() {
        return function;
    }

    public void setFunction(byte function) {
        this.function = function;
    }

    /**
     * The arguments run function first, then mask, which is the reverse of the field order.
     */
    public GetSysInfoParam(byte function,int mask) {
        this.mask = mask;
        this.function = function;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }


    @Override
    public byte[] getParamData() {
        // Byte 0 is function, and bytes 1 to 4 are copied, in the order returned, from
        // CHexConverter.intToBigBytes(mask).
        byte[] data = new byte[5];
        data[0] = function;
        System.arraycopy(CHexConverter.intToBigBytes(mask),0,data,1,4);
        return data;
    }

    @Override
    public String toString() {
        return "GetSysInfoParam{" +
                "function="+function +
                "mask=" + mask +
                "}";
    }
}
