/*
 * Download completion callback; resultCode carries the outcome apart from responseCode and
 * errorCode.
 */
package com.jalvavik.net.http;

public interface ResultCallback {
    int RESULT_CANCEL = 0;
    int RESULT_SUCCESS = 1;
    int RESULT_ERROR = -1;

    /**
     * @param resultCode
     *            RESULT_SUCCESS|RESULT_CANCEL|RESULT_ERROR
     */
    void onComplete(int responseCode, int resultCode, int errorCode, String errorMsg);
}
