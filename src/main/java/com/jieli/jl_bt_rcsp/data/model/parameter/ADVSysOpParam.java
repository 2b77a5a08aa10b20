/*
 * Sends op as a single byte, and the cast keeps only its low 8 bits, e.g. op 258 would go out as
 * 2.
 */
package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * 系统操作参数: [op], 1 restore settings, 2 clear paired records
 */
public class ADVSysOpParam extends BaseParameter {
    private int op;

    public ADVSysOpParam(int op) {
        this.op = op;
    }

    public int getOp() {
        return op;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) op};
    }
}
