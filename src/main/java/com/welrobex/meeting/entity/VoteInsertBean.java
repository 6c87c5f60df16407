package com.welrobex.meeting.entity;

import java.util.List;

/**
 * A new vote as insertVoteV2.do takes it, serialized whole into the "vote" parameter.
 */
public class VoteInsertBean {
    private String compId;
    private String type;
    private String deptId;
    private String theme;
    private String describes;
    private String startTime;
    private String endTime;
    private String confLogId;
    private String anonymousVoting;
    private String confUser;
    private List<VoteMattersBean> item;

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setConfLogId(String confLogId) {
        this.confLogId = confLogId;
    }

    public void setAnonymousVoting(String anonymousVoting) {
        this.anonymousVoting = anonymousVoting;
    }

    public void setConfUser(String confUser) {
        this.confUser = confUser;
    }

    public void setItem(List<VoteMattersBean> item) {
        this.item = item;
    }
}
