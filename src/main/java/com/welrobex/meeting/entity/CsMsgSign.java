package com.welrobex.meeting.entity;

/**
 * A sign-in told to the meeting: who signed in and the picture taken. Sent as the content of a\nCsPushMsg.
 */
public class CsMsgSign {
    private String userName;
    private String userId;
    private String avatar;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
