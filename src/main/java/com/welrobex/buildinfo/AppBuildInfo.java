/*
 * Compile-time build constants for the library module. Because they are static final primitives
 * and strings, Java inlines them into any code that reads them.
 */
package com.welrobex.buildinfo;

public final class AppBuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welrobex.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "3.7.8(20.08)";
}
