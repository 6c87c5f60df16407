/*
 * Holds two private strings and declares no accessors or methods.
 */
package com.welrobex.meeting.entity;

public class LiveInfo {

    private String id;
    private String address;
}
