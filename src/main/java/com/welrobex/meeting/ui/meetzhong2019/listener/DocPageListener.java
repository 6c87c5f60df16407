/*
 * Declares a page-selection callback and a FIRST_PAGE constant set to one.
 */
package com.welrobex.meeting.ui.meetzhong2019.listener;

public interface DocPageListener {

    int FIRST_PAGE = 1;

    void onPageSelected(int position);
}
