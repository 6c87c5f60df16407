// Stand-in for Huawei Mobile Services' connection result (HMS can't be had here).
package com.huawei.hms.api;

public class ConnectionResult {

    /** The HMS push service is not installed on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
