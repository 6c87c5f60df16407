// Stand-in for Huawei Mobile Services' pending result (HMS can't be had here).
package com.huawei.hms.support.api.client;

public interface PendingResult<R> {

    /** Blocks until the result is there and returns it. */
    R await();
}
