package com.welrobex.meeting.entity;

/**
 * A message pushed through the meeting's chat: msgType 1 is a sign-in, content its JSON.
 */
public class CsPushMsg {
    private int msgType;
    private String content;

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
