/*
 * Pairs an address string with an array of ConferenceInfo. It stores and returns the array
 * reference as given, so element changes are shared with whoever supplied the array.
 */
package com.welrobex.meeting.entity;

import com.rensabex.ConferenceInfo;

public class ConfListBean {
    private String address;
    private ConferenceInfo[] ConferenceInfos;

    public ConfListBean(String address, ConferenceInfo[] conferenceInfos) {
        this.address = address;
        ConferenceInfos = conferenceInfos;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ConferenceInfo[] getConferenceInfos() {
        return ConferenceInfos;
    }

    public void setConferenceInfos(ConferenceInfo[] conferenceInfos) {
        ConferenceInfos = conferenceInfos;
    }
}
