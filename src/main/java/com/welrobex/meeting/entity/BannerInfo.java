package com.welrobex.meeting.entity;

/**
 * One home banner: the picture url below the app domain, and the drawable shown while it loads or\nwhen it has none.
 */
public class BannerInfo {
    private String url;
    private int defaultImg;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDefaultImg() {
        return defaultImg;
    }

    public void setDefaultImg(int defaultImg) {
        this.defaultImg = defaultImg;
    }
}
