/*
 * Connects a HuaweiApiClient with the Huawei push API and, once it is connected, asks for a push
 * token on a background thread. openPush tears down any live client before it builds and connects
 * a new one, so repeated calls leave a single client. closePush disconnects that client and clears
 * it. The connection callbacks, requestToken and its worker thread all share the huaweiApiClient
 * field. On success the token request only logs that it is waiting for a broadcast;
 * HuaweiPushRevicer.onToken is where a token is received.
 */
package com.welrobex.meeting.push;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.jalvavik.display.LogUtils;

public class HuaweiPushChannel extends PushChannel {

    /**
     * Volatile, so the unlocked null check in getInstance sees a fully constructed instance.
     */
    private static volatile HuaweiPushChannel INSTANCE;

    private HuaweiApiClient huaweiApiClient;

    /**
     * Checks again under the lock, so two threads that both pass the first null test in
     * getInstance still create only one instance.
     */
    private static synchronized void ensureInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HuaweiPushChannel();
        }
    }

    /**
     * Lazy singleton: once INSTANCE is set, this path skips the lock entirely.
     */
    public static HuaweiPushChannel getInstance() {
        if (INSTANCE == null) {
            ensureInstance();
        }
        return INSTANCE;
    }

    private HuaweiPushChannel() {

    }

    @Override
    public void openPush() {
        LogUtils.logPrefixIm("华为 openPush");
        // A live client is disconnected first so its connection is not left open when the field is
        // replaced below.
        if (huaweiApiClient != null && (huaweiApiClient.isConnected() || huaweiApiClient.isConnecting())) {
            huaweiApiClient.disconnect();
            huaweiApiClient = null;
        }
        // connect returns at once; onConnected or onConnectionFailed in the listener fields below
        // reports the outcome.
        huaweiApiClient = new HuaweiApiClient.Builder(getContext())
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener).build();
        huaweiApiClient.connect();
    }

    @Override
    public void closePush() {
        // A connected or still connecting client is disconnected and cleared.
        if (huaweiApiClient != null && (huaweiApiClient.isConnected() || huaweiApiClient.isConnecting())) {
            huaweiApiClient.disconnect();
            huaweiApiClient = null;
        }
    }

    /**
     * A successful connection starts the token request. A suspension is only logged and does not
     * trigger a reconnect.
     */
    private HuaweiApiClient.ConnectionCallbacks connectionCallbacks = new HuaweiApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected() {
            LogUtils.logPrefixIm("HuaweiApiClient 连接成功");
            requestToken();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            LogUtils.logPrefixIm("HuaweiApiClient 连接断开");
        }
    };

    private HuaweiApiClient.OnConnectionFailedListener connectionFailedListener = new HuaweiApiClient.OnConnectionFailedListener() {
        /**
         * 连接HuaweiApiClient之后，服务器错误回调方法
         */
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // A null result is ignored. Codes 1 and 6 get their own log lines, and any other code
            // gets a generic one.
            if (result != null) {
                LogUtils.logPrefixIm("HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
                if (result.getErrorCode() == 1) {
                    LogUtils.logPrefixIm("没有安装华为推送服务");
                } else if (result.getErrorCode() == 6) {
                    LogUtils.logPrefixIm("session过期，退出重新登录");
                } else {
                    LogUtils.logPrefixIm("华为推送登录失败，code:" + result.getErrorCode());
                }
            }
        }
    };

    /**
     * If the client exists but is not connected, this reconnects instead, and the resulting
     * onConnected calls back here. A null client falls through to the thread, which then does
     * nothing.
     */
    private void requestToken() {
        if (huaweiApiClient != null && !huaweiApiClient.isConnected()) {
            LogUtils.logPrefixIm("获取token失败，原因：HuaweiApiClient未连接");
            huaweiApiClient.connect();
        } else {
            // await blocks until the token call completes, so it runs on its own thread rather
            // than the thread that delivered onConnected.
            new Thread() {
                @Override
                public void run() {
                    // Checked again because closePush may clear the field before this thread runs.
                    if (huaweiApiClient != null) {
                        LogUtils.logPrefixIm("同步接口获取push token");

                        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);
                        TokenResult result = tokenResult.await();
                        if (result != null && result.getTokenRes() != null) {
                            int retCode = result.getTokenRes().getRetCode();
                            // Only retCode 0 counts as success; any other code is logged with its
                            // value.
                            if (retCode == 0) {
                                LogUtils.logPrefixIm("获取push token 成功，等待广播, token:" + result.getTokenRes().getToken());

                            } else {
                                LogUtils.logPrefixIm("获取push token 失败，code:" + retCode);
                            }
                        } else {
                            LogUtils.logPrefixIm("result == null || result.getTokenRes() == null");
                        }
                    }
                }
            }.start();
        }
    }
}
