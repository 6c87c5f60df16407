/*
 * View-type codes 0 to 3 for the chat rows that ChatMsgAdapter builds.
 */
package com.welrobex.meeting.ui.common.adapter;

public interface ChatItemType {
    int TYPE_SEND = 0;
    int TYPE_RECEIVE = 1;
    int TYPE_REQUEST = 2;
    int TYPE_DATE = 3;
}
