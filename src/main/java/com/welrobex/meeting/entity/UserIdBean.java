package com.welrobex.meeting.entity;

/**
 * Reply of addCustomer.do: the user id the account has after creating the organisation.
 */
public class UserIdBean {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
