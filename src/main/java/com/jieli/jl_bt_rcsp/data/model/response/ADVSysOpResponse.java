/*
 * Mutable reply pairing an operation code with its result code; both stay 0 until the setters run,
 * so an unset reply reads as op 0, result 0.
 */
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * 系统操作的结果: the operation it answers and its result.
 */
public class ADVSysOpResponse extends CommonResponse {
    private int op;
    private int result;

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
