package com.example.jlbtconnect.data.eq;

/**
 * An EQ mode shown on the EQ screen: its name and the mode number sent to the device (-1 for
 * custom).
 */
public class EqModeItem {
    private String name;
    private int mode;

    /**
     * Both fields are fixed at construction; with no setters, a different mode needs a new item.
     */
    public EqModeItem(String name, int mode) {
        this.name = name;
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }
}
