/*
 * Bundles a MeetLog with a time string and three FileItem lists, and carries them through a
 * Parcel. The MeetLog is nested as a Parcelable, and the lists go through writeList and readList,
 * in one order that writing and reading must share.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MeetLogDetailBean implements Parcelable {

    private MeetLog meetLog;
    private String newTime;
    private List<FileItem> fileItems;
    private List<FileItem> videoItems;
    private List<FileItem> imageItems;

    /**
     * Leaves every field null; the lists exist only after they are set or after unparceling.
     */
    public MeetLogDetailBean() {
    }

    public MeetLog getMeetLog() {
        return meetLog;
    }

    public void setMeetLog(MeetLog meetLog) {
        this.meetLog = meetLog;
    }

    public List<FileItem> getFileItems() {
        return fileItems;
    }

    public void setFileItems(List<FileItem> fileItems) {
        this.fileItems = fileItems;
    }

    public List<FileItem> getVideoItems() {
        return videoItems;
    }

    public void setVideoItems(List<FileItem> videoItems) {
        this.videoItems = videoItems;
    }

    public List<FileItem> getImageItems() {
        return imageItems;
    }

    public void setImageItems(List<FileItem> imageItems) {
        this.imageItems = imageItems;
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
        // The order is meetLog, then the three lists, then newTime, and the Parcel constructor
        // reads in this same order.
        dest.writeParcelable(this.meetLog, flags);
        dest.writeList(this.fileItems);
        dest.writeList(this.videoItems);
        dest.writeList(this.imageItems);
        dest.writeString(this.newTime);
    }

    protected MeetLogDetailBean(Parcel in) {
        // MeetLog's class loader is passed so that the nested Parcelable class can be found when
        // unparceling.
        this.meetLog = in.readParcelable(MeetLog.class.getClassLoader());
        // Each list is created fresh before readList fills it, so after unparceling all three
        // fields are non-null ArrayLists, whatever List type the sender held.
        this.fileItems = new ArrayList<FileItem>();
        in.readList(this.fileItems, FileItem.class.getClassLoader());
        this.videoItems = new ArrayList<FileItem>();
        in.readList(this.videoItems, FileItem.class.getClassLoader());
        this.imageItems = new ArrayList<FileItem>();
        in.readList(this.imageItems, FileItem.class.getClassLoader());
        this.newTime = in.readString();
    }

    public static final Parcelable.Creator<MeetLogDetailBean> CREATOR = new Parcelable.Creator<MeetLogDetailBean>() {
        @Override
        public MeetLogDetailBean createFromParcel(Parcel source) {
            return new MeetLogDetailBean(source);
        }

        @Override
        public MeetLogDetailBean[] newArray(int size) {
            return new MeetLogDetailBean[size];
        }
    };
}
