/*
 * Carries eight string fields of an invoice record and moves them between Android components
 * through a Parcel. writeToParcel writes the fields in a fixed order, and the protected Parcel
 * constructor reads them back in that same order. CREATOR is what the platform calls to rebuild
 * single objects or arrays. The class is marked deprecated.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class InvoiceBean implements Parcelable {

    /**
     * Every field is a String, so amounts and counts are kept as text and any numeric parsing is
     * left to callers.
     */
    private String oacode;
    private String amount;
    private String createtime;
    private String productname;
    private String maxusercount;
    private String pay_id;
    private String selltype;
    private String paytype;


    public String getOacode() {
        return oacode;
    }

    public void setOacode(String oacode) {
        this.oacode = oacode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getMaxusercount() {
        return maxusercount;
    }

    public void setMaxusercount(String maxusercount) {
        this.maxusercount = maxusercount;
    }

    public String getPay_id() {
        return pay_id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public String getSelltype() {
        return selltype;
    }

    public void setSelltype(String selltype) {
        this.selltype = selltype;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor field for field;
        // swapping two lines would load one field's value into another.
        dest.writeString(this.oacode);
        dest.writeString(this.amount);
        dest.writeString(this.createtime);
        dest.writeString(this.productname);
        dest.writeString(this.maxusercount);
        dest.writeString(this.pay_id);
        dest.writeString(this.selltype);
        dest.writeString(this.paytype);
    }

    /**
     * Used when filling the bean through setters; every field stays null until it is set.
     */
    public InvoiceBean() {
    }

    /**
     * Reads the strings in the exact order writeToParcel wrote them, and a null string written
     * there comes back as null.
     */
    protected InvoiceBean(Parcel in) {
        this.oacode = in.readString();
        this.amount = in.readString();
        this.createtime = in.readString();
        this.productname = in.readString();
        this.maxusercount = in.readString();
        this.pay_id = in.readString();
        this.selltype = in.readString();
        this.paytype = in.readString();
    }

    public static final Parcelable.Creator<InvoiceBean> CREATOR = new Parcelable.Creator<InvoiceBean>() {
        @Override
        public InvoiceBean createFromParcel(Parcel source) {
            return new InvoiceBean(source);
        }

        @Override
        public InvoiceBean[] newArray(int size) {
            return new InvoiceBean[size];
        }
    };
}
