/*
 * Holds one attribute as a type byte plus payload, and getData frames it as
 * [length][type][payload].
 */
package com.jieli.jl_bt_rcsp.data.model;

import com.jieli.jl_bt_rcsp.util.CHexConverter;

public class AttrBean {
    private byte type;
    private byte[] attrData;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setAttrData(byte[] attrData) {
        this.attrData = attrData;
    }

    public byte[] getAttrData() {
        return attrData;
    }

    public byte[] getData() {
        byte[] data = new byte[2 + attrData.length];
        // The length byte counts the type byte and the payload but not itself; with 3 payload
        // bytes the array is 5 long, so data[0] is 4.
        data[0] = (byte) (data.length - 1);
        data[1] = type;
        System.arraycopy(attrData, 0, data, 2, attrData.length);
        return data;
    }

    @Override
    public String toString() {
        return "AttrBean{" +
                "type=" + type +
                ", attrData=" + (attrData == null ? "" : CHexConverter.byte2HexStr(attrData, attrData.length)) +
                '}';
    }
}
