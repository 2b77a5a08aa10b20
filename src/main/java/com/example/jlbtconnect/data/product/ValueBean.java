/*
 * Holds one product-file entry as a Gson-ready bean: an int value and a nested title with a
 * Chinese and an English string. toString serialises the whole bean, title included, to JSON.
 */
package com.example.jlbtconnect.data.product;

import com.google.gson.GsonBuilder;

/**
 * One product-file entry: the value the device uses and its title in each language.
 */
public class ValueBean {

    private int value;

    private TitleBean title;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public TitleBean getTitle() {
        return title;
    }

    public void setTitle(TitleBean title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // A new Gson is built on each call; by Gson's default settings, null fields such as a
        // missing title are left out of the output.
        return new GsonBuilder().create().toJson(this);
    }

    public static class TitleBean {
        private String zh;
        private String en;

        public String getZh() {
            return zh;
        }

        public void setZh(String zh) {
            this.zh = zh;
        }

        public String getEn() {
            return en;
        }

        public void setEn(String en) {
            this.en = en;
        }
    }
}
