// Stand-in for Huawei Mobile Services' API client (HMS can't be had here): there is no HMS service
// on this device, so every connect ends in a failure that says so, and nothing is registered.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private OnConnectionFailedListener failedListener;

    private HuaweiApiClient() {
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public void connect() {
        if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public void disconnect() {
        // Never connected, so there is nothing to close.
    }

    public static class Builder {

        private final HuaweiApiClient client = new HuaweiApiClient();

        public Builder(Context context) {
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Never called back: a connect can't succeed without HMS.
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        public HuaweiApiClient build() {
            return client;
        }
    }
}
