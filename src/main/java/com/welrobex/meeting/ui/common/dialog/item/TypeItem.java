package com.welrobex.meeting.ui.common.dialog.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A choice in a list or menu: the text shown, the type code the caller switches on, and an
 * optional icon (0 for none). Lists built on ArrayAdapter show toString, the name.
 */
public class TypeItem implements Parcelable {
    private String name;
    private byte type;
    private int iconResId;

    public TypeItem(String name, byte type) {
        this(name, type, 0);
    }

    public TypeItem(String name, byte type, int iconResId) {
        this.name = name;
        this.type = type;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public byte getType() {
        return type;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte(type);
        dest.writeInt(iconResId);
    }

    public static final Creator<TypeItem> CREATOR = new Creator<TypeItem>() {
        @Override
        public TypeItem createFromParcel(Parcel in) {
            return new TypeItem(in.readString(), in.readByte(), in.readInt());
        }

        @Override
        public TypeItem[] newArray(int size) {
            return new TypeItem[size];
        }
    };
}
