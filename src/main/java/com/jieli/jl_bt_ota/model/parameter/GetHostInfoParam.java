/*
 * Extends the mask-based target-info parameter with a fast-mode flag and leaves the byte layout to
 * CommandResponseBuilder.convertHostInfo, which receives this whole object.
 */
package com.jieli.jl_bt_ota.model.parameter;

import com.jieli.jl_bt_ota.util.CommandResponseBuilder;

public class GetHostInfoParam extends GetTargetInfoParam{

    public static final int FLAG_NO_SUPPORT_FAST_MODE = 0;
    public static final int FLAG_SUPPORT_FAST_MODE = 1;
    private int fastModeFlag;
    public GetHostInfoParam(int mask) {
        super(mask);
        // Starts with fast mode unsupported; setFastModeFlag accepts any int, not just the two
        // constants.
        fastModeFlag = FLAG_NO_SUPPORT_FAST_MODE;
    }

    public int getFastModeFlag() {
        return fastModeFlag;
    }

    public void setFastModeFlag(int fastModeFlag) {
        this.fastModeFlag = fastModeFlag;
    }

    @Override
    public byte[] getParamData() {
        return CommandResponseBuilder.convertHostInfo(this);
    }

    @Override
    public String toString() {
        return "GetHostInfoParam{" +
                "mask=" + getMask() +
                ",fastModeFlag=" + fastModeFlag +
                "}";
    }
}
