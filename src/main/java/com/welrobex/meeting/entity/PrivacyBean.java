/*
 * Carries five meeting-privacy settings as strings with plain getters and setters. Nothing here
 * parses or validates the values, so each caller decides what a given string means.
 */
package com.welrobex.meeting.entity;

public class PrivacyBean {


    //是否对应用户创建会议
    private String isCreateMeeting;
    //是否绑定登录
    private String isUserCheck;
    //是否申请入会
    private String isJoinApprove;
    //是否有敏感词
    private String isSensitive;
    //是否断网流量
    private String isFreeTraf;

    /**
     * Returns the raw string. A setting that was never set stays null, so comparisons should call
     * equals on the constant, not on this value.
     */
    public String getIsCreateMeeting() {
        return isCreateMeeting;
    }

    public void setIsCreateMeeting(String isCreateMeeting) {
        this.isCreateMeeting = isCreateMeeting;
    }

    public String getIsUserCheck() {
        return isUserCheck;
    }

    public void setIsUserCheck(String isUserCheck) {
        this.isUserCheck = isUserCheck;
    }

    public String getIsJoinApprove() {
        return isJoinApprove;
    }

    public void setIsJoinApprove(String isJoinApprove) {
        this.isJoinApprove = isJoinApprove;
    }

    public String getIsSensitive() {
        return isSensitive;
    }

    public void setIsSensitive(String isSensitive) {
        this.isSensitive = isSensitive;
    }

    public String getIsFreeTraf() {
        return isFreeTraf;
    }

    public void setIsFreeTraf(String isFreeTraf) {
        this.isFreeTraf = isFreeTraf;
    }
}
