package com.example.jlbtconnect.data.eq;

/**
 * One EQ band on the EQ screen: its name, its index (flag) and its gain value.
 */
public class EqValueItem {
    private String name;
    private int flag;
    private int value;

    /**
     * The fields stay null and 0 until the setters fill them. Only the value can be read back
     * through this class.
     */
    public EqValueItem() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
