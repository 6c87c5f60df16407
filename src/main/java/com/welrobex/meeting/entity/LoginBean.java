package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of userLogin.do: the session token and the user id that every later web call sends.
 */
public class LoginBean implements Parcelable {
    private String token;
    private String uid;

    public LoginBean() {
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeString(this.uid);
    }

    protected LoginBean(Parcel in) {
        this.token = in.readString();
        this.uid = in.readString();
    }

    public static final Parcelable.Creator<LoginBean> CREATOR = new Parcelable.Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel source) {
            return new LoginBean(source);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };
}
