package com.welrobex.meeting.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.welrobex.meeting.util.NetworkInfoUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the connectivity broadcast once started and tells each listener whether a network is
 * up and its NetworkInfoUtil type. The broadcast is sticky, so listeners hear the state once right
 * after start.
 */
public class NetworkManager {
    private static NetworkManager instance;
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started = false;

    public interface NetworkListener {
        void onNetStateChange(boolean isConnected, int networkType);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = NetworkInfoUtil.getNetworkType(context);
            for (NetworkListener listener : listeners) {
                listener.onNetStateChange(type != NetworkInfoUtil.NETWORK_NONE, type);
            }
        }
    };

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkManager() {
    }

    public void start() {
        if (!started) {
            started = true;
            AppManager.getInstance().getAppContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void addListener(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }
}
