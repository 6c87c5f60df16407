/*
 * Holds four string fields and moves them through an Android Parcel, writing and reading them in
 * one shared order. The class is marked deprecated.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class PackageBean implements Parcelable {

    /**
     * Values such as amount and discount stay text, and no arithmetic is done here.
     */
    private String amount;
    private String discount;
    private String minutecount;
    private String oriamount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMinutecount() {
        return minutecount;
    }

    public void setMinutecount(String minutecount) {
        this.minutecount = minutecount;
    }

    public String getOriamount() {
        return oriamount;
    }

    public void setOriamount(String oriamount) {
        this.oriamount = oriamount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is amount, discount, minutecount, oriamount, and the Parcel constructor must
        // read in exactly this order.
        dest.writeString(this.amount);
        dest.writeString(this.discount);
        dest.writeString(this.minutecount);
        dest.writeString(this.oriamount);
    }

    public PackageBean() {
    }

    /**
     * A null string written by writeToParcel is read back as null.
     */
    protected PackageBean(Parcel in) {
        this.amount = in.readString();
        this.discount = in.readString();
        this.minutecount = in.readString();
        this.oriamount = in.readString();
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild instances; newArray returns an
     * array of nulls.
     */
    public static final Parcelable.Creator<PackageBean> CREATOR = new Parcelable.Creator<PackageBean>() {
        @Override
        public PackageBean createFromParcel(Parcel source) {
            return new PackageBean(source);
        }

        @Override
        public PackageBean[] newArray(int size) {
            return new PackageBean[size];
        }
    };
}
