package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An organisation (customer) as selectCustomInfo.do returns it; editCustomer.do sends the set fields back.
 */
public class CompInfoBean implements Parcelable {
    private String compId;
    private String compTrueName;
    private String address;
    private String lianxr;
    private String lianxrtel;
    private String adminTel;
    private String mail;
    private String invoiceTitle;
    private String taxNumber;
    private String headImagePath;
    private String businessLicense;
    private String authStatus;
    private String personSum;

    public CompInfoBean() {
    }

    public String getCompId() {
        return compId;
    }

    public String getCompTrueName() {
        return compTrueName;
    }

    public void setCompTrueName(String compTrueName) {
        this.compTrueName = compTrueName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLianxr() {
        return lianxr;
    }

    public String getLianxrtel() {
        return lianxrtel;
    }

    public void setLianxrtel(String lianxrtel) {
        this.lianxrtel = lianxrtel;
    }

    public String getAdminTel() {
        return adminTel;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public String getHeadImagePath() {
        return headImagePath;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public String getPersonSum() {
        return personSum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.compId);
        dest.writeString(this.compTrueName);
        dest.writeString(this.address);
        dest.writeString(this.lianxr);
        dest.writeString(this.lianxrtel);
        dest.writeString(this.adminTel);
        dest.writeString(this.mail);
        dest.writeString(this.invoiceTitle);
        dest.writeString(this.taxNumber);
        dest.writeString(this.headImagePath);
        dest.writeString(this.businessLicense);
        dest.writeString(this.authStatus);
        dest.writeString(this.personSum);
    }

    protected CompInfoBean(Parcel in) {
        this.compId = in.readString();
        this.compTrueName = in.readString();
        this.address = in.readString();
        this.lianxr = in.readString();
        this.lianxrtel = in.readString();
        this.adminTel = in.readString();
        this.mail = in.readString();
        this.invoiceTitle = in.readString();
        this.taxNumber = in.readString();
        this.headImagePath = in.readString();
        this.businessLicense = in.readString();
        this.authStatus = in.readString();
        this.personSum = in.readString();
    }

    public static final Parcelable.Creator<CompInfoBean> CREATOR = new Parcelable.Creator<CompInfoBean>() {
        @Override
        public CompInfoBean createFromParcel(Parcel source) {
            return new CompInfoBean(source);
        }

        @Override
        public CompInfoBean[] newArray(int size) {
            return new CompInfoBean[size];
        }
    };
}
