package com.welrobex.meeting.ui.meetbefore.userlist;

/**
 * Called when a join/give-up or personal search screen returns RESULT_OK.
 */
public interface InviteCallback {
    void onInviteDone();
}
