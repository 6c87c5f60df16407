package com.welrobex.meeting.entity;

/**
 * A sign-in sent through IM outside a meeting, in short keys: n name, i user id, c conference id,\nf the picture's file name on the server.
 */
public class IMSignMsg {
    private String n;
    private String i;
    private String c;
    private String f;

    public void setN(String n) {
        this.n = n;
    }

    public void setI(String i) {
        this.i = i;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setF(String f) {
        this.f = f;
    }
}
