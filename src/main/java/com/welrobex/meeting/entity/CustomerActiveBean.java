package com.welrobex.meeting.entity;

/**
 * The promotion shown after an organisation is created (addCustomerPresent.do); type "0" or "1" shows it.
 */
public class CustomerActiveBean {
    private String type;
    private String activeTitle;
    private String activeContent;

    public String getType() {
        return type;
    }

    public String getActiveTitle() {
        return activeTitle;
    }

    public String getActiveContent() {
        return activeContent;
    }
}
