package com.welrobex.meeting.entity;

import com.rensabex.UserInfo;

/**
 * One line of the meeting chat. itemType: 0 sent by me, 1 received, 2 system message, 3 chair's
 * action.
 */
public class ChatMsgItem {
    private int itemType;
    private int from;
    private String fromStr;
    private UserInfo fromUser;
    private int to;
    private String toStr;
    private int toDbId;
    private String text;
    private String date;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getFromStr() {
        return fromStr;
    }

    public void setFromStr(String fromStr) {
        this.fromStr = fromStr;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserInfo fromUser) {
        this.fromUser = fromUser;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public String getToStr() {
        return toStr;
    }

    public void setToStr(String toStr) {
        this.toStr = toStr;
    }

    public int getToDbId() {
        return toDbId;
    }

    public void setToDbId(int toDbId) {
        this.toDbId = toDbId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
