package com.welrobex.meeting.entity;

/**
 * One home button of a template: its name, the page address it opens (type "" means below the\ncontent url), its icon url, and the drawable shown without one.
 */
public class ButtonInfo {
    private String name;
    private String address;
    private String icon;
    private String type;
    private int defaultImg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDefaultImg() {
        return defaultImg;
    }

    public void setDefaultImg(int defaultImg) {
        this.defaultImg = defaultImg;
    }
}
