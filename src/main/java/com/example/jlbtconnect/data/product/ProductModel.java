/*
 * Enum whose constants each carry a fixed string; getProductModel turns such a string back into
 * its constant.
 */
package com.example.jlbtconnect.data.product;

import android.text.TextUtils;

public enum ProductModel {
    MODEL_DEVICE_LEFT_IDLE("LEFT_DEVICE_IDLE"),
    MODEL_DEVICE_LEFT_CONNECTED("LEFT_DEVICE_CONNECTED"),
    MODEL_DEVICE_RIGHT_IDLE("RIGHT_DEVICE_IDLE"),
    MODEL_DEVICE_RIGHT_CONNECTED("RIGHT_DEVICE_CONNECTED"),
    MODEL_DEVICE_CHARGING_BIN_IDLE("CHARGING_BIN_IDLE"),
    MODEL_DEVICE_CHARGING_BIN_WORKING("CHARGING_BIN_WORKING"),
    MODEL_DOUBLE_HEADSET("DOUBLE_HEADSET"),
    MODEL_PRODUCT_MESSAGE("PRODUCT_MESSAGE"),
    MODEL_PRODUCT_LOGO("PRODUCT_LOGO");

    String value;

    ProductModel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear scan with exact, case-sensitive matching. "DOUBLE_HEADSET" gives
     * MODEL_DOUBLE_HEADSET, while "double_headset", an empty string or null gives null.
     */
    public static ProductModel getProductModel(String value) {
        if(!TextUtils.isEmpty(value)){
            for (ProductModel model : values()) {
                if (value.equals(model.value)) {
                    return model;
                }
            }
        }
        return null;
    }
}
