/*
 * Build constants for the app flavor. VERSION_CODE is the integer Android compares when upgrading,
 * and VERSION_NAME is the string shown to users.
 */
package com.welrobex.meeting;

public final class MeetingBuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telvanix.wstmeeting.international";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "WSTMeeting";
  public static final int VERSION_CODE = 139;
  public static final String VERSION_NAME = "4.2.35(220319)";
}
