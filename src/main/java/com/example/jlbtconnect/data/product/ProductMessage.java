/*
 * Root of a Gson-mapped product description with a chip section and a device section; the device
 * section nests the key and LED settings beans and several ValueBean option lists. Gson fills each
 * field by reflection, using its field name or its SerializedName key, so renaming an unannotated
 * field changes which JSON key it reads. Every level's toString serializes that level and
 * everything below it, with the JSON key names.
 */
package com.example.jlbtconnect.data.product;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductMessage {
    /**
     * chip and device map to JSON keys of the same name without annotations, and either stays null
     * when its key is absent.
     */
    private ChipBean chip;
    private DeviceBean device;

    public ChipBean getChip() {
        return chip;
    }

    public void setChip(ChipBean chip) {
        this.chip = chip;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    @Override
    public String toString() {
        // Gson walks chip and device recursively, so the whole description is printed.
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * Field name and series match their JSON keys directly; only chipType is renamed, from "type".
     */
    public static class ChipBean {

        private String name;

        @SerializedName("type")
        private String chipType;

        private String series;

        public String getSeries() {
            return series;
        }

        public void setSeries(String series) {
            this.series = series;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getChipType() {
            return chipType;
        }

        public void setChipType(String chipType) {
            this.chipType = chipType;
        }

        @Override
        public String toString() {
            // Emits the key type for chipType.
            return new GsonBuilder().create().toJson(this);
        }
    }

    /**
     * Capability flags and option lists for the device, read from snake_case JSON keys.
     */
    public static class DeviceBean {
        @SerializedName("type")
        private String devType;
        /**
         * The has_* flags are ints, not booleans, so they take JSON numbers. A missing key leaves
         * 0, which cannot be told apart from an explicit 0.
         */
        @SerializedName("has_tws")
        private int hasTws;
        @SerializedName("has_charging_bin")
        private int hasChargingBin;
        @SerializedName("has_ai")
        private int hasAi;
        @SerializedName("has_ota")
        private int hasOta;
        @SerializedName("has_restore_settings")
        private int hasRestoreSettings;
        @SerializedName("has_clear_paired_record")
        private int hasClearPairedRecord;
        /**
         * Nested objects map to KeySettingsBean and LedSettingsBean, and an absent key leaves the
         * field null, so reading their lists through these getters needs a null check.
         */
        @SerializedName("key_settings")
        private KeySettingsBean keySettings;
        @SerializedName("led_settings")
        private LedSettingsBean ledSettings;
        /**
         * Each option list comes from a JSON array of ValueBean entries: an empty array gives an
         * empty list and a missing key gives null.
         */
        @SerializedName("work_mode")
        private List<ValueBean> workModes;
        @SerializedName("mic_channel")
        private List<ValueBean> micChannels;
        @SerializedName("in_ear_check")
        private List<ValueBean> inEarCheck;

        public String getDevType() {
            return devType;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public int getHasTws() {
            return hasTws;
        }

        public void setHasTws(int hasTws) {
            this.hasTws = hasTws;
        }

        public int getHasChargingBin() {
            return hasChargingBin;
        }

        public void setHasChargingBin(int hasChargingBin) {
            this.hasChargingBin = hasChargingBin;
        }

        public int getHasAi() {
            return hasAi;
        }

        public void setHasAi(int hasAi) {
            this.hasAi = hasAi;
        }

        public KeySettingsBean getKeySettings() {
            return keySettings;
        }

        public void setKeySettings(KeySettingsBean keySettings) {
            this.keySettings = keySettings;
        }

        public LedSettingsBean getLedSettings() {
            return ledSettings;
        }

        public void setLedSettings(LedSettingsBean ledSettings) {
            this.ledSettings = ledSettings;
        }

        public int getHasOta() {
            return hasOta;
        }

        public void setHasOta(int hasOta) {
            this.hasOta = hasOta;
        }

        public int getHasRestoreSettings() {
            return hasRestoreSettings;
        }

        public void setHasRestoreSettings(int hasRestoreSettings) {
            this.hasRestoreSettings = hasRestoreSettings;
        }

        public int getHasClearPairedRecord() {
            return hasClearPairedRecord;
        }

        public void setHasClearPairedRecord(int hasClearPairedRecord) {
            this.hasClearPairedRecord = hasClearPairedRecord;
        }

        public List<ValueBean> getWorkModes() {
            return workModes;
        }

        public void setWorkModes(List<ValueBean> workModes) {
            this.workModes = workModes;
        }

        public List<ValueBean> getMicChannels() {
            return micChannels;
        }

        public void setMicChannels(List<ValueBean> micChannels) {
            this.micChannels = micChannels;
        }

        public List<ValueBean> getInEarCheck() {
            return inEarCheck;
        }

        public void setInEarCheck(List<ValueBean> inEarCheck) {
            this.inEarCheck = inEarCheck;
        }

        @Override
        public String toString() {
            // Prints only the device section, including its nested settings beans, using the JSON
            // key names.
            return new GsonBuilder().create().toJson(this);
        }
    }

}
