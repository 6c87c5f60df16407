package com.welrobex.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A vote or election (type 0 vote, 1 election) as selectVoteInfo.do lists it; statues 2 means ended.\nanonymousVoting 1 hides who voted.
 */
public class VoteBean implements Parcelable {
    private int id;
    private String theme;
    private int type;
    private String describes;
    private String startTime;
    private String endTime;
    private String deptId;
    private String deptName;
    private String confLogId;
    private String confName;
    private String userName;
    private String url;
    private int statues;
    private int anonymousVoting;
    private List<VoteMattersBean> item;

    public VoteBean() {
    }

    public int getId() {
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

    public String getDescribes() {
        return describes;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getConfLogId() {
        return confLogId;
    }

    public String getConfName() {
        return confName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUrl() {
        return url;
    }

    public int getStatues() {
        return statues;
    }

    public boolean isVote() {
        return type == 0;
    }

    public boolean isAnonymousVoting() {
        return anonymousVoting == 1;
    }

    public void setAnonymousVoting(int anonymousVoting) {
        this.anonymousVoting = anonymousVoting;
    }

    public List<VoteMattersBean> getItem() {
        return item;
    }

    public void setItem(List<VoteMattersBean> item) {
        this.item = item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.theme);
        dest.writeInt(this.type);
        dest.writeString(this.describes);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.deptId);
        dest.writeString(this.deptName);
        dest.writeString(this.confLogId);
        dest.writeString(this.confName);
        dest.writeString(this.userName);
        dest.writeString(this.url);
        dest.writeInt(this.statues);
        dest.writeInt(this.anonymousVoting);
        dest.writeTypedList(this.item);
    }

    protected VoteBean(Parcel in) {
        this.id = in.readInt();
        this.theme = in.readString();
        this.type = in.readInt();
        this.describes = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.deptId = in.readString();
        this.deptName = in.readString();
        this.confLogId = in.readString();
        this.confName = in.readString();
        this.userName = in.readString();
        this.url = in.readString();
        this.statues = in.readInt();
        this.anonymousVoting = in.readInt();
        this.item = in.createTypedArrayList(VoteMattersBean.CREATOR);
    }

    public static final Parcelable.Creator<VoteBean> CREATOR = new Parcelable.Creator<VoteBean>() {
        @Override
        public VoteBean createFromParcel(Parcel source) {
            return new VoteBean(source);
        }

        @Override
        public VoteBean[] newArray(int size) {
            return new VoteBean[size];
        }
    };
}
