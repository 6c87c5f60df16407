package com.welrobex.meeting.entity;

import java.util.List;

/**
 * The home banners (index/getBillboard.do); id and updateTime go back with index/bannerUpdate.do,
 * as in TemplateInfo.
 */
public class AdInfo {
    private String id;
    private String updateTime;
    private List<BannerInfo> advertisingMaps;

    public List<BannerInfo> getAdvertisingMaps() {
        return advertisingMaps;
    }
}
