/*
 * Holds the result code for a broadcast-configuration write; it stays 0 until setResult runs,
 * which reads as done.
 */
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * 设置广播配置信息的结果: 0 done, 1 refused (game mode), other failed.
 */
public class SetADVResponse extends CommonResponse {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
