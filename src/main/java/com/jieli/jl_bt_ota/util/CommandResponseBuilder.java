package com.jieli.jl_bt_ota.util;

import com.jieli.jl_bt_ota.model.parameter.GetHostInfoParam;

/**
 * 命令回复构建: payloads of the app's answers to device requests.
 */
public class CommandResponseBuilder {

    /**
     * Host info as LTV items: bit 0 of the mask asks for the speech fast mode (type 0), answered
     * as 02 00 flag; no other attribute exists, so any other mask gives an empty array.
     */
    public static byte[] convertHostInfo(GetHostInfoParam param) {
        if ((param.getMask() & 0x01) == 0) return new byte[0];
        // The leading 2 is the item length, counting the type byte and the flag; a flag above 255
        // keeps only its low byte.
        return new byte[]{2, 0, (byte) param.getFastModeFlag()};
    }
}
