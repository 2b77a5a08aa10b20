/*
 * Carries an error as a group code, a sub code and message text. The constructor does not set
 * opCode, so it stays 0 until setOpCode ties the error to a command. subCode has no setter, so it
 * is fixed at construction, while code and message can change later.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 错误信息: code is the group (1 argument/state, 3 protocol), subCode the error, opCode the
 * command it belongs to.
 */
public class BaseError {
    private int code;
    private int subCode;
    private int opCode;
    private String message;

    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSubCode() {
        return subCode;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Prints all four fields with the message in quotes, including an opCode of 0 when none was
     * set.
     */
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
