/*
 * Defines the callbacks a screen-share controller exposes (action handling, stopping, permission
 * results, a sharing flag) plus integer result codes, where zero means success and each negative
 * code marks a kind of failure.
 */
package com.welrobex.meeting.device.screen;

import android.content.Intent;

/**
 * <p>Share Action listener</p>
 */
public interface ScreenShareHelper {

    /**
     * 成功代码
     */
    int CODE_OK = 0;

    /**
     * 取消代码
     */
    int CODE_CANCELED = -1;

    /**
     * 一般错误
     */
    int CODE_ERROR = -2;

    /**
     * 授权被拒绝代码
     */
    int CODE_DENIED = -3;

    /**
     * 请求超时
     */
    int CODE_TIMEOUT = -4;

    /**
     * 内部请求错误
     */
    int CODE_INTERNAL = -10;

    int onAction(int action);

    void onStop();

    boolean onPermissionResult(int resultCode, Intent data);

    boolean isSharing();

}
