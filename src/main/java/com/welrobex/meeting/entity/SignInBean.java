/*
 * Pairs a sign-in image id with a sign-in result. Both are plain strings, so the result is
 * compared as text, not read as a boolean.
 */
package com.welrobex.meeting.entity;

public class SignInBean {
    /**图片Id**/
    private String face;
    /**签到 true or false**/
    private String signTrue;

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getSignTrue() {
        return signTrue;
    }

    public void setSignTrue(String signTrue) {
        this.signTrue = signTrue;
    }
}
