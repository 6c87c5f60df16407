// Stand-in for Huawei push's API entry (HMS can't be had here): no token can be had without the
// push service, so a token request answers with no token response.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {

    public static final String PUSH_API = "HuaweiPush.API";

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public TokenResult await() {
                    return new TokenResult(null);
                }
            };
        }
    }
}
