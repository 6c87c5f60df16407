package com.welrobex.meeting.ui.base;

/**
 * A screen that takes over the free data plan prompts from FreeTrafficManager: showLoading2 asks
 * it to check the plan again, showMessage2 hands it the bound phone number (empty when none).
 */
public interface LoadingView {
    void showLoading2();

    void showMessage2(String message);
}
