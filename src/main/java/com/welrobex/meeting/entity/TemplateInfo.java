/*
 * Groups a list of ButtonInfo entries with an id, a wisdomId and an update time, all kept through
 * plain accessors with no conversion.
 */
package com.welrobex.meeting.entity;

import java.util.List;

public class TemplateInfo {

    private String id;

    private String wisdomId;

    private String updateTime;

    private List<ButtonInfo> templates;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWisdomId() {
        return wisdomId;
    }

    public void setWisdomId(String wisdomId) {
        this.wisdomId = wisdomId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it also change this
     * object. It is null until setTemplates is called.
     */
    public List<ButtonInfo> getTemplates() {
        return templates;
    }

    /**
     * Stores the given reference without copying it; a later change to that list shows up here.
     */
    public void setTemplates(List<ButtonInfo> templates) {
        this.templates = templates;
    }


}
