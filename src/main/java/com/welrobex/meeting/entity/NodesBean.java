package com.welrobex.meeting.entity;

import java.util.List;

/**
 * The carrier's free-data service nodes (hosts) for a phone number.
 */
public class NodesBean {
    private List<String> nodes;

    public List<String> getNodes() {
        return nodes;
    }
}
