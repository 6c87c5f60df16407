/*
 * Holds the full name of a custom permission under the app's package.
 */
package com.welrobex.meeting;

public final class PermissionNames {
  public static final class MipushPermission {
    public static final String MIPUSH_RECEIVE_PERMISSION = "com.telvanix.wstmeeting.international.permission.MIPUSH_RECEIVE";
  }
}
