/*
 * Request status callback whose status is one of the four STATUS constants; negative values mark
 * error (-1) and timeout (-2).
 */
package com.jalvavik.net.http;

public interface StatusCallback {
    int STATUS_NONE = 0;
    int STATUS_SUCCESS = 1;
    int STATUS_ERROR = -1;
    int STATUS_TIMEOUT = -2;

    /**
     * @param code
     *            请求代号
     * @param status
     *            success|error|timeout
     */
    void onStatus(int code, int status, String msg);
}
