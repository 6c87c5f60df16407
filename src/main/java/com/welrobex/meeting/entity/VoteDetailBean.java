/*
 * Pairs a VoteBean with a newTime string and moves both through a Parcel, with vote written first
 * as a nested parcelable and newTime after it.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VoteDetailBean implements Parcelable {
    private VoteBean vote;
    private String newTime;

    public VoteDetailBean() {
    }

    public VoteBean getVote() {
        return vote;
    }

    public void setVote(VoteBean vote) {
        this.vote = vote;
    }

    public String getNewTime() {
        return newTime;
    }

    public void setNewTime(String newTime) {
        this.newTime = newTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name ahead of the fields so the matching CREATOR can
        // be found on read. A null vote is written as null and read back as null.
        dest.writeParcelable(this.vote, flags);
        dest.writeString(this.newTime);
    }

    protected VoteDetailBean(Parcel in) {
        // VoteBean's class loader is used to resolve the class name recorded by writeParcelable.
        this.vote = in.readParcelable(VoteBean.class.getClassLoader());
        this.newTime = in.readString();
    }

    public static final Parcelable.Creator<VoteDetailBean> CREATOR = new Parcelable.Creator<VoteDetailBean>() {
        @Override
        public VoteDetailBean createFromParcel(Parcel source) {
            return new VoteDetailBean(source);
        }

        @Override
        public VoteDetailBean[] newArray(int size) {
            return new VoteDetailBean[size];
        }
    };
}
