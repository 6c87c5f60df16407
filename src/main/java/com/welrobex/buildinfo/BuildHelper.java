/*
 * Empty final class with no members, so it holds no state or behavior.
 */
package com.welrobex.buildinfo;

public final class BuildHelper {
}
