/*
 * Pairs transport types with numbers, 0 for BLE and 1 for SPP.
 */
package com.jieli.jl_bt_rcsp.constant;

public enum Protocol {
    PROTOCOL_BLE(0),
    PROTOCOL_SPP(1);
    int value;

    Protocol(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any other number, such as 2 or -1, maps to PROTOCOL_BLE, the default.
     */
    public static Protocol getProtocolByValue(int value) {
        Protocol protocol = PROTOCOL_BLE;
        for (Protocol pro : Protocol.values()) {
            if (value == pro.value) {
                protocol = pro;
                break;
            }
        }
        return protocol;
    }
}
