package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of verificatPhone.do. Code 1 means the phone number is already registered, and result
 * names the account that holds it.
 */
public class VerificatPhoneBean extends WebCodeBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Parcelable {
        private String userPhone;
        private String displayName;

        public String getUserPhone() {
            return userPhone;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.userPhone);
            dest.writeString(this.displayName);
        }

        protected ResultBean(Parcel in) {
            this.userPhone = in.readString();
            this.displayName = in.readString();
        }

        public static final Parcelable.Creator<ResultBean> CREATOR = new Parcelable.Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel source) {
                return new ResultBean(source);
            }

            @Override
            public ResultBean[] newArray(int size) {
                return new ResultBean[size];
            }
        };
    }
}
