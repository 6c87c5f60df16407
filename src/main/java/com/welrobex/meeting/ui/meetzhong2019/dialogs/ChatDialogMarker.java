/*
 * An empty interface with no members and no behaviour of its own.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

public interface ChatDialogMarker {
}
