package com.welrobex.meeting.ui.base.task;

/**
 * Work handed to a screen to be run on its UI thread.
 */
public interface UiTask extends Runnable {
}
