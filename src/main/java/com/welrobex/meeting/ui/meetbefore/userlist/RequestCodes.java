/*
 * Request codes shared by the presenters here, grouped by tens: 11 for personal info, the 20s for
 * the organization flow and the 30s for adding a person. They must stay distinct because
 * onActivityResult switches on them.
 */
package com.welrobex.meeting.ui.meetbefore.userlist;

public interface RequestCodes {
    public static final int REQUEST_PERSONAL_INFO = 11;

    public static final int REQUEST_SCAN_ORGAN = 21;    // open MyCaprureActivity
    public static final int REQUEST_GIVE_UP_ORGAN = 22; // open EnterpriseJoinGiveUp2Activity
    public static final int REQUEST_CREATE_ENTERPRISE = 23; // open EnterpriseCreateActivity
    public static final int REQUEST_JOIN_ENTERPRISE = 24;   // open EnterpriseJoinActivity

    public static final int REQUEST_SCAN_PERSONAL = 31; // open MyCaprureActivity
    public static final int REQUEST_SEARCH_PERSONAL = 32;   // open PersonalSearchUserActivity

    public static final int REQUEST_SPARE_41 = 41;
}
