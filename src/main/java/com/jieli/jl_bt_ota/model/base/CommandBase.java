/*
 * Plain data holder. Only id and name are fixed by the constructor, and neither has a setter.
 * type, sequence number and status start at 0 and change only through their setters.
 */
package com.jieli.jl_bt_ota.model.base;

/**
 * 命令基类: opcode (id), name, kind (type: 2 parameter and response, 3 response only), sequence
 * number and reply status.
 */
public class CommandBase {
    private int id;
    private String name;
    private int type;
    private int opCodeSn;
    private int status;

    public CommandBase(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public void setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // name has no getter and appears only here. A null name prints as "null".
        return name + "{id=" + id + ", type=" + type + ", sn=" + opCodeSn + ", status=" + status + "}";
    }
}
