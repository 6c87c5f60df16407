package com.welrobex.meeting.entity;

/**
 * A count that the web returns: new messages, new contact requests, open votes.
 */
public class CountBean {
    private int count;

    public int getCount() {
        return count;
    }
}
