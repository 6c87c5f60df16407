/*
 * Carries the settings of one conference as private fields with paired getters and setters and no
 * checks. The fields cover the ID and type, name, begin and end times as strings, user total,
 * chair and conference passwords, byte flags for public, on/off and display state and manager
 * role, weekly schedule strings, and the participant array. Values come out exactly as they were
 * set, and toString prints each scalar field but not the participants.
 */
package com.rensabex;

/**
 * 会议信息
 */
public class OneConfInfo {
    public int getDwConfID() {
        return dwConfID;
    }

    public void setDwConfID(int dwConfID) {
        this.dwConfID = dwConfID;
    }

    /**
     * The type is stored as a byte, and no set of allowed values is checked here, so any value
     * from -128 to 127 is kept.
     */
    public byte getbConfType() {
        return bConfType;
    }

    public void setbConfType(byte bConfType) {
        this.bConfType = bConfType;
    }

    public String getSzConfName() {
        return szConfName;
    }

    public void setSzConfName(String szConfName) {
        this.szConfName = szConfName;
    }

    public String getSzConfBeginTime() {
        return szConfBeginTime;
    }

    public void setSzConfBeginTime(String szConfBeginTime) {
        this.szConfBeginTime = szConfBeginTime;
    }

    /**
     * Returns the end time, kept in szConfBeginEnd alongside szConfBeginTime; both are free
     * strings with no format enforced.
     */
    public String getSzConfBeginEnd() {
        return szConfBeginEnd;
    }

    public void setSzConfBeginEnd(String szConfBeginEnd) {
        this.szConfBeginEnd = szConfBeginEnd;
    }

    /**
     * The user total is a short, so it holds -32768 to 32767; a count passed in must already fit
     * that type.
     */
    public short getwUsersTotal() {
        return wUsersTotal;
    }

    public void setwUsersTotal(short wUsersTotal) {
        this.wUsersTotal = wUsersTotal;
    }

    public String getSzChairPWD() {
        return szChairPWD;
    }

    public void setSzChairPWD(String szChairPWD) {
        this.szChairPWD = szChairPWD;
    }

    public String getSzConfPWD() {
        return szConfPWD;
    }

    public void setSzConfPWD(String szConfPWD) {
        this.szConfPWD = szConfPWD;
    }

    /**
     * The public, on/off, display and manager flags are bytes rather than booleans, so callers
     * compare against whatever values they store; each defaults to 0.
     */
    public byte getbIsPublic() {
        return bIsPublic;
    }

    public void setbIsPublic(byte bIsPublic) {
        this.bIsPublic = bIsPublic;
    }

    public byte getbIsOnOff() {
        return bIsOnOff;
    }

    public void setbIsOnOff(byte bIsOnOff) {
        this.bIsOnOff = bIsOnOff;
    }

    public byte getbShowDp() {
        return bShowDp;
    }

    public void setbShowDp(byte bShowDp) {
        this.bShowDp = bShowDp;
    }

    /**
     * Weekday and weekly begin and end times are plain strings for a repeating schedule, kept
     * apart from the one-off begin and end times.
     */
    public String getSzbWeekDay() {
        return szbWeekDay;
    }

    public void setSzbWeekDay(String szbWeekDay) {
        this.szbWeekDay = szbWeekDay;
    }

    public String getSzBeginTimeForWeek() {
        return szBeginTimeForWeek;
    }

    public void setSzBeginTimeForWeek(String szBeginTimeForWeek) {
        this.szBeginTimeForWeek = szBeginTimeForWeek;
    }

    public String getSzOverTimeForWeek() {
        return szOverTimeForWeek;
    }

    public void setSzOverTimeForWeek(String szOverTimeForWeek) {
        this.szOverTimeForWeek = szOverTimeForWeek;
    }

    public byte getbManager() {
        return bManager;
    }

    public void setbManager(byte bManager) {
        this.bManager = bManager;
    }

    /**
     * Before any setter runs, numeric fields are 0 and the string and array fields are null.
     */
    public OneConfInfo() {
        super();
    }

    public ConfUserInfo[] getUserInfos() {
        // Hands back the stored array itself, so a caller's changes to its elements are seen
        // through this object.
        return UserInfos;
    }

    public void setUserInfos(ConfUserInfo[] userInfos) {
        // Keeps a reference to the caller's array rather than a copy; null is accepted.
        UserInfos = userInfos;
    }

    /** 会议ID */
    private int dwConfID;
    /** 会议类别 */
    private byte bConfType;
    /** 会议名称 */
    private String szConfName;
    /** 开始时间 */
    private String szConfBeginTime;
    /** 结束时间 */
    private String szConfBeginEnd;
    /** 人数 */
    private short wUsersTotal;
    /** 主席密码 */
    private String szChairPWD;
    /** 会议密码 */
    private String szConfPWD;
    /** 是否对外公开 */
    private byte bIsPublic;
    /** 是否启动 */
    private byte bIsOnOff;
    /** 是否显示 */
    private byte bShowDp;
    /** 星期 */
    private String szbWeekDay;
    /** 周期开始时间 */
    private String szBeginTimeForWeek;
    /** 周期结束时间 */
    private String szOverTimeForWeek;
    /** 是否管理者 */
    private byte bManager;

    /** 会议与会用户 */
    private ConfUserInfo[] UserInfos;

    @Override
    public String toString() {
        // The UserInfos array is left out of this text.
        return "OneConfInfo{" +
                "dwConfID=" + dwConfID +
                ", bConfType=" + bConfType +
                ", szConfName='" + szConfName + '\'' +
                ", szConfBeginTime='" + szConfBeginTime + '\'' +
                ", szConfBeginEnd='" + szConfBeginEnd + '\'' +
                ", wUsersTotal=" + wUsersTotal +
                ", szChairPWD='" + szChairPWD + '\'' +
                ", szConfPWD='" + szConfPWD + '\'' +
                ", bIsPublic=" + bIsPublic +
                ", bIsOnOff=" + bIsOnOff +
                ", bShowDp=" + bShowDp +
                ", szbWeekDay='" + szbWeekDay + '\'' +
                ", szBeginTimeForWeek='" + szBeginTimeForWeek + '\'' +
                ", szOverTimeForWeek='" + szOverTimeForWeek + '\'' +
                ", bManager=" + bManager +
                '}';
    }
}
