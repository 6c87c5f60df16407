package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An attachment of the minutes (selectMinutes.do). type: 1 document, 2 video, 3 picture. savePath is\nwhere the download goes on this device.
 */
public class FileItem implements Parcelable {
    private String name;
    private String url;
    private int type;
    private String md5;
    private String savePath;

    public FileItem() {
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isFile() {
        return type == 1;
    }

    public boolean isVideo() {
        return type == 2;
    }

    public boolean isImage() {
        return type == 3;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeInt(this.type);
        dest.writeString(this.md5);
        dest.writeString(this.savePath);
    }

    protected FileItem(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
        this.type = in.readInt();
        this.md5 = in.readString();
        this.savePath = in.readString();
    }

    public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel source) {
            return new FileItem(source);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
