/*
 * Holds one meeting log entry as strings plus two list-display fields, and splits createTime into
 * date and time text for display. It is Parcelable: writeToParcel and the protected Parcel
 * constructor share one fixed field order, which differs from the declaration order, so both must
 * change together. CREATOR lets the platform rebuild entries and arrays from a Parcel.
 */
package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetLog implements Parcelable {

    private String id;
    private String confName;
    private String startTime;
    private String endTime;
    private String createTime;
    private String deptName;
    private String userName;
    private String deptId;
    private String type;
    private String typeName;
    private String theme;
    private String confLogId;
    private String confAddress;
    private String moderator;
    private String recorder;
    private String backAddress;
    private String contents;

    /**
     * No method here fills these two fields from createTime; callers set them, and both travel
     * through the Parcel.
     */
    private boolean androidIsDate;//是否是时间标题
    private String androidDateStr;//时间标题的内容

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isAndroidIsDate() {
        return androidIsDate;
    }

    public void setAndroidIsDate(boolean androidIsDate) {
        this.androidIsDate = androidIsDate;
    }

    public String getAndroidDateStr() {
        return androidDateStr;
    }

    public void setAndroidDateStr(String androidDateStr) {
        this.androidDateStr = androidDateStr;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getConfLogId() {
        return confLogId;
    }

    public void setConfLogId(String confLogId) {
        this.confLogId = confLogId;
    }

    public String getConfAddress() {
        return confAddress;
    }

    public void setConfAddress(String confAddress) {
        this.confAddress = confAddress;
    }

    public String getModerator() {
        return moderator;
    }

    public void setModerator(String moderator) {
        this.moderator = moderator;
    }

    public String getRecorder() {
        return recorder;
    }

    public void setRecorder(String recorder) {
        this.recorder = recorder;
    }

    public String getBackAddress() {
        return backAddress;
    }

    public void setBackAddress(String backAddress) {
        this.backAddress = backAddress;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }


    /**
     * Returns the text before the first space of createTime, so "x 12:34:56" gives "x". A null
     * value, a string with no space, or one that starts with a space (index 0) gives an empty
     * string, and so does any exception.
     */
    public String getMessageDate() {
        try {
            if (createTime != null) {
                int index = createTime.indexOf(" ");
                if (index > 0) {
                    return createTime.substring(0, index);
                }
            }
            return "";
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Takes the text after the first space and cuts it at its last colon, dropping the seconds: "x
     * 12:34:56" gives "12:34", while "x 12:34" gives only "12". A missing or leading space, or a
     * time part with no colon or a colon only at its start, returns an empty string.
     */
    public String getMessageTime() {
        try {
            if (createTime != null) {
                int index = createTime.indexOf(" ");
                if (index > 0) {
                    // Everything after the first space is kept, so any further spaces stay in the
                    // time text.
                    String str = createTime.substring(index + 1);
                    int minuteIndex = str.lastIndexOf(":");
                    if (minuteIndex > 0) {
                        return str.substring(0, minuteIndex);
                    }
                    return "";
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Builds an entry that is filled through setters; every field stays null, and androidIsDate
     * false, until set.
     */
    public MeetLog() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.confName);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.createTime);
        // deptId is written before deptName, and userName comes after contents, unlike the
        // declaration order; the Parcel constructor mirrors this exactly.
        dest.writeString(this.deptId);
        dest.writeString(this.deptName);
        dest.writeString(this.type);
        dest.writeString(this.typeName);
        dest.writeString(this.theme);
        dest.writeString(this.confLogId);
        dest.writeString(this.confAddress);
        dest.writeString(this.moderator);
        dest.writeString(this.recorder);
        dest.writeString(this.backAddress);
        dest.writeString(this.contents);
        dest.writeString(this.userName);
        // The boolean is stored as one byte: 1 for true and 0 for false.
        dest.writeByte(this.androidIsDate ? (byte) 1 : (byte) 0);
        dest.writeString(this.androidDateStr);
    }

    /**
     * Reads back in writeToParcel's order; adding a field to one method but not the other shifts
     * every later value into the wrong field.
     */
    protected MeetLog(Parcel in) {
        this.id = in.readString();
        this.confName = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.createTime = in.readString();
        this.deptId = in.readString();
        this.deptName = in.readString();
        this.type = in.readString();
        this.typeName = in.readString();
        this.theme = in.readString();
        this.confLogId = in.readString();
        this.confAddress = in.readString();
        this.moderator = in.readString();
        this.recorder = in.readString();
        this.backAddress = in.readString();
        this.contents = in.readString();
        this.userName = in.readString();
        // Any nonzero byte reads as true.
        this.androidIsDate = in.readByte() != 0;
        this.androidDateStr = in.readString();
    }

    /**
     * This is the platform's entry point for unparceling; createFromParcel delegates to the
     * protected constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<MeetLog> CREATOR = new Parcelable.Creator<MeetLog>() {
        @Override
        public MeetLog createFromParcel(Parcel source) {
            return new MeetLog(source);
        }

        @Override
        public MeetLog[] newArray(int size) {
            return new MeetLog[size];
        }
    };
}
