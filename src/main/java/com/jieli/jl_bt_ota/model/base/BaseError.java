package com.jieli.jl_bt_ota.model.base;

/**
 * OTA错误信息: code is the group (0 no error, 1 argument/state, 3 protocol), subCode the detail
 * (4097 bad argument, 4114 not connected, 12290 busy, 12291 timeout, 12292 device failed, 12293
 * parse error) and opCode the command it belongs to.
 */
public class BaseError {
    private int code;
    private int subCode;
    /**
     * Stays 0 unless setOpCode is called.
     */
    private int opCode;
    private String message;

    /**
     * The manager adds the opcode through the chained setOpCode where it is known.
     */
    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Setters return this so they chain after the constructor.
     */
    public BaseError setCode(int code) {
        this.code = code;
        return this;
    }

    public int getSubCode() {
        return subCode;
    }

    public BaseError setSubCode(int subCode) {
        this.subCode = subCode;
        return this;
    }

    public int getOpCode() {
        return opCode;
    }

    public BaseError setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public BaseError setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return "BaseError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", opCode=" + opCode +
                ", message='" + message + '\'' +
                '}';
    }
}
