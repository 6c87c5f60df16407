// Stand-in for Huawei push's token result (HMS can't be had here).
package com.huawei.hms.support.api.push;

public class TokenResult {

    private final TokenRes tokenRes;

    TokenResult(TokenRes tokenRes) {
        this.tokenRes = tokenRes;
    }

    /** Null when the request never reached the push service. */
    public TokenRes getTokenRes() {
        return tokenRes;
    }

    public static class TokenRes {

        private int retCode;
        private String token;

        public int getRetCode() {
            return retCode;
        }

        public String getToken() {
            return token;
        }
    }
}
