/*
 * Declares an empty interface with no methods or constants.
 */
package com.welrobex.meeting.ui.meetzhong2019;

public interface AccusationCallback {
}
