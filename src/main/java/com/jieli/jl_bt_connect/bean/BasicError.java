/*
 * Carries a numeric error code and an optional message for one failure; the setters return the
 * same instance, so a code and message can be chained in one expression.
 */
package com.jieli.jl_bt_connect.bean;

/**
 * 错误信息类
 */
public class BasicError {
    private int code;
    private String message;

    /**
     * With this constructor, code stays 0 and message stays null until the setters are called.
     */
    public BasicError() {
    }

    public BasicError(int code) {
        setCode(code);
    }

    public BasicError(int code, String message) {
        setCode(code);
        setMessage(message);
    }

    public int getCode() {
        return code;
    }

    public BasicError setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public BasicError setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return "BasicError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
