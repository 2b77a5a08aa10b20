/*
 * Gson-mapped holder for three ValueBean lists read from the JSON keys key_num, key_action and
 * key_function, nested under a device's key_settings.
 */
package com.example.jlbtconnect.data.product;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KeySettingsBean {
    @SerializedName("key_num")
    private List<ValueBean> keyNums;
    @SerializedName("key_action")
    private List<ValueBean> keyActions;
    @SerializedName("key_function")
    private List<ValueBean> keyFunctions;

    public List<ValueBean> getKeyNums() {
        return keyNums;
    }

    public void setKeyNums(List<ValueBean> keyNums) {
        this.keyNums = keyNums;
    }

    public List<ValueBean> getKeyActions() {
        return keyActions;
    }

    public void setKeyActions(List<ValueBean> keyActions) {
        this.keyActions = keyActions;
    }

    public List<ValueBean> getKeyFunctions() {
        return keyFunctions;
    }

    public void setKeyFunctions(List<ValueBean> keyFunctions) {
        this.keyFunctions = keyFunctions;
    }

    @Override
    public String toString() {
        // Builds a new Gson on every call. The output uses the SerializedName keys rather than the
        // field names, and Gson's defaults drop any null list.
        return new GsonBuilder().create().toJson(this);
    }
}
