/*
 * Gson-mapped pair of ValueBean lists read from the scene and effect JSON keys, nested under a
 * device's led_settings; toString writes it back in that JSON form.
 */
package com.example.jlbtconnect.data.product;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LedSettingsBean {

    @SerializedName("scene")
    private List<ValueBean> scenes;

    @SerializedName("effect")
    private List<ValueBean> effects;

    public List<ValueBean> getScenes() {
        return scenes;
    }

    public void setScenes(List<ValueBean> scenes) {
        this.scenes = scenes;
    }

    public List<ValueBean> getEffects() {
        return effects;
    }

    public void setEffects(List<ValueBean> effects) {
        this.effects = effects;
    }

    @Override
    public String toString() {
        // Gson skips null fields by default, so a missing list is simply absent from the output.
        return new GsonBuilder().create().toJson(this);
    }

}
