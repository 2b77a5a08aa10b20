/*
 * Represents one row of a settings list as a multi-type adapter entity, where itemType selects a
 * layout and the row carries display text, int codes, optional margins, display flags and an
 * optional nested ActionItem. Both classes are Parcelable, and each Parcel constructor must read
 * fields in exactly the order its writeToParcel writes them.
 */
package com.example.jlbtconnect.data.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Arrays;

/**
 * getItemType is the value the MultiItemEntity adapter reads to choose the row layout.
 */
public class DeviceSettingsItem implements MultiItemEntity, Parcelable {

    @Override
    public String toString() {
        // Meant for logging; Arrays.toString prints the elements of margins, or null.
        return "DeviceSettingsItem{" +
                "itemType=" + itemType +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", code=" + code +
                ", nameCode=" + nameCode +
                ", valueCode=" + valueCode +
                ", margins=" + Arrays.toString(margins) +
                ", action=" + action +
                ", isShowIcon=" + isShowIcon +
                ", isSelected=" + isSelected +
                ", isHideLine=" + isHideLine +
                '}';
    }

    private int itemType;
    private String name;
    private String value;
    private int code;
    private int nameCode;
    private int valueCode;
    /**
     * Optional. Null and a zero-length array are both written as a 0 marker byte and read back as
     * null.
     */
    private int[] margins;
    /**
     * Nested row action, which may be null; writeParcelable records a null and readParcelable
     * returns it as null.
     */
    private ActionItem action;
    private boolean isShowIcon;
    private boolean isSelected;
    private boolean isHideLine;

    /**
     * No-arg constructor for rows built in code, with fields starting at null, 0 or false.
     */
    public DeviceSettingsItem() {
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ActionItem getAction() {
        return action;
    }

    public void setAction(ActionItem action) {
        this.action = action;
    }

    public boolean isShowIcon() {
        return isShowIcon;
    }

    public void setShowIcon(boolean showIcon) {
        isShowIcon = showIcon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isHideLine() {
        return isHideLine;
    }

    public void setHideLine(boolean hideLine) {
        isHideLine = hideLine;
    }

    @Override
    public int describeContents() {
        // Neither class holds file descriptors, so both report 0.
        return 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setValueCode(int valueCode) {
        this.valueCode = valueCode;
    }

    public int getValueCode() {
        return valueCode;
    }

    public int getNameCode() {
        return nameCode;
    }

    public void setNameCode(int nameCode) {
        this.nameCode = nameCode;
    }

    /**
     * Reads in the same order writeToParcel writes. A change to one side must be mirrored in the
     * other, or every later field is read from the wrong position.
     */
    protected DeviceSettingsItem(Parcel in) {
        this.itemType = in.readInt();
        this.name = in.readString();
        this.value = in.readString();
        // Passes ActionItem's class loader so the nested Parcelable class can be resolved while
        // unparceling.
        this.action = in.readParcelable(ActionItem.class.getClassLoader());
        this.isShowIcon = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.isHideLine = in.readByte() != 0;
        this.code = in.readInt();
        // This byte only marks whether an array follows, because createIntArray reads its own
        // length prefix and takes the real size from there. A marker of 0 leaves margins null, so
        // an empty array comes back as null.
        byte length = in.readByte();
        if (length > 0) {
            this.margins = in.createIntArray();
        }
        this.valueCode = in.readInt();
        this.nameCode = in.readInt();
    }

    public static final Creator<DeviceSettingsItem> CREATOR = new Creator<DeviceSettingsItem>() {
        @Override
        public DeviceSettingsItem createFromParcel(Parcel in) {
            return new DeviceSettingsItem(in);
        }

        @Override
        public DeviceSettingsItem[] newArray(int size) {
            return new DeviceSettingsItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeParcelable(action, flags);
        dest.writeByte((byte) (isShowIcon ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isHideLine ? 1 : 0));
        dest.writeInt(code);
        // Writes a marker byte before writeIntArray, which adds its own length prefix; for
        // example, margins {8, 0, 8, 0} writes byte 4 followed by the array.
        if (null != margins && margins.length > 0) {
            dest.writeByte((byte) margins.length);
            dest.writeIntArray(margins);
        } else {
            dest.writeByte((byte) 0);
        }
        // valueCode then nameCode, the same order the constructor reads them.
        dest.writeInt(valueCode);
        dest.writeInt(nameCode);
    }

    /**
     * Key and action data attached to a row: a key name and number, plus the action text and its
     * code.
     */
    public static class ActionItem implements Parcelable {
        private String keyName;
        private int actionCode;
        private String action;
        private int keyNum;

        public ActionItem() {
        }

        public String getKeyName() {
            return keyName;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public int getActionCode() {
            return actionCode;
        }

        public void setActionCode(int actionCode) {
            this.actionCode = actionCode;
        }


        public int getKeyNum() {
            return keyNum;
        }

        public void setKeyNum(int keyNum) {
            this.keyNum = keyNum;
        }

        @Override
        public String toString() {
            return "ActionItem{" +
                    "keyName='" + keyName + '\'' +
                    ", actionCode=" + actionCode +
                    ", action='" + action + '\'' +
                    ", keyNum=" + keyNum +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.keyName);
            dest.writeString(this.action);
            dest.writeInt(this.actionCode);
            dest.writeInt(this.keyNum);
        }

        protected ActionItem(Parcel in) {
            this.keyName = in.readString();
            this.action = in.readString();
            this.actionCode = in.readInt();
            this.keyNum = in.readInt();
        }

        public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
            @Override
            public ActionItem createFromParcel(Parcel source) {
                return new ActionItem(source);
            }

            @Override
            public ActionItem[] newArray(int size) {
                return new ActionItem[size];
            }
        };
    }

    /**
     * Intended values for itemType, one per row layout; setItemType accepts any int without
     * checking against these.
     */
    public static final int SETTINGS_LAYOUT_ONE = 0;
    public static final int SETTINGS_LAYOUT_TWO = 1;
    public static final int SETTINGS_LAYOUT_THREE = 2;
}
