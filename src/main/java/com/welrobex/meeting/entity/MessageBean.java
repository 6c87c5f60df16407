/*
 * Holds one message entry as strings, including meeting fields and two list-display fields, and
 * splits createTime into date and time text. It has no serialization of its own, and
 * getMessageDate and getMessageTime parse the same way as in MeetLog.
 */
package com.welrobex.meeting.entity;

public class MessageBean {

    private String snId;//消息ID
    private String noticeName;//消息标题
    private String type;//消息类型
    private String noticeContent;//消息内容
    private String createTime;
    /**
     * Neither display field is derived from createTime here; callers set both through the setters.
     */
    private boolean androidIsDate;//是否是时间标题
    private String androidDateStr;//时间标题的内容

    /**
     * These three fields and the meeting fields below have no logic attached, and every value,
     * counts and flags included, stays as text.
     */
    private String confID;
    private String userId;
    private String msgStatus;

    //以下都是会议的信息
    private String startTime;
    private String notEnter;
    private String endTime;
    private String curUserCount;
    private String isOnOff;
    private String isReservedConf;


    public String getSnId() {
        return snId;
    }

    public void setSnId(String snId) {
        this.snId = snId;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getConfID() {
        return confID;
    }

    public void setConfID(String confID) {
        this.confID = confID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(String msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getNotEnter() {
        return notEnter;
    }

    public void setNotEnter(String notEnter) {
        this.notEnter = notEnter;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCurUserCount() {
        return curUserCount;
    }

    public void setCurUserCount(String curUserCount) {
        this.curUserCount = curUserCount;
    }

    public String getIsOnOff() {
        return isOnOff;
    }

    public void setIsOnOff(String isOnOff) {
        this.isOnOff = isOnOff;
    }

    public String getIsReservedConf() {
        return isReservedConf;
    }

    public void setIsReservedConf(String isReservedConf) {
        this.isReservedConf = isReservedConf;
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

    /**
     * Returns the part of createTime before its first space, so "x 12:34:56" gives "x". A null
     * createTime, no space, or a space at index 0 yields an empty string.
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
     * Keeps the text after the first space and drops everything from its last colon on: "x
     * 12:34:56" gives "12:34", and "x 12:34" gives "12". Any spaces after the first one remain in
     * the result.
     */
    public String getMessageTime() {
        try {
            if (createTime != null) {
                int index = createTime.indexOf(" ");
                if (index > 0) {
                    String str = createTime.substring(index + 1);
                    int minuteIndex = str.lastIndexOf(":");
                    // A time part without a colon, such as "x 1234", returns an empty string
                    // rather than the whole time.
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
            // As in getMessageDate, an exception becomes an empty string, so null is never
            // returned.
            return "";
        }
    }
}
