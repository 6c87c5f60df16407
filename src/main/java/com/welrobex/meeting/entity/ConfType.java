package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A minutes type (selectDictMinutesType.do); selected marks the one picked in a list.
 */
public class ConfType implements Parcelable {
    private String id;
    private String typeName;
    private boolean selected;

    public ConfType() {
    }

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.typeName);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected ConfType(Parcel in) {
        this.id = in.readString();
        this.typeName = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ConfType> CREATOR = new Parcelable.Creator<ConfType>() {
        @Override
        public ConfType createFromParcel(Parcel source) {
            return new ConfType(source);
        }

        @Override
        public ConfType[] newArray(int size) {
            return new ConfType[size];
        }
    };
}
