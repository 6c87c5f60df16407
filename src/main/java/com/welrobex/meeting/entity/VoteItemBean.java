package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One option of a vote topic. type 1 is the waiver option; custom 1 an answer the voter writes,\ntagged with the voter's userId when sent.
 */
public class VoteItemBean implements Parcelable, Serializable {
    private String id;
    private String theme;
    private int type;
    private String orderNumber;
    private int custom;
    private boolean selected;
    private int userId;

    public VoteItemBean() {
    }

    public String getId() {
        return id;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getCustom() {
        return custom;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.theme);
        dest.writeInt(this.type);
        dest.writeString(this.orderNumber);
        dest.writeInt(this.custom);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.userId);
    }

    protected VoteItemBean(Parcel in) {
        this.id = in.readString();
        this.theme = in.readString();
        this.type = in.readInt();
        this.orderNumber = in.readString();
        this.custom = in.readInt();
        this.selected = in.readByte() != 0;
        this.userId = in.readInt();
    }

    public static final Parcelable.Creator<VoteItemBean> CREATOR = new Parcelable.Creator<VoteItemBean>() {
        @Override
        public VoteItemBean createFromParcel(Parcel source) {
            return new VoteItemBean(source);
        }

        @Override
        public VoteItemBean[] newArray(int size) {
            return new VoteItemBean[size];
        }
    };
}
