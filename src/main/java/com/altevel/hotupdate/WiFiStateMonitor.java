/*
 * Reports Wi-Fi connectivity changes to native code through nativeOnWiFiStateChanged. On API 24
 * and later, register installs a ConnectivityManager network callback limited to Wi-Fi transport.
 * Below that level it registers a broadcast receiver for network-state broadcasts instead. Each
 * path keeps its listener in a static field, so unregister must follow a register call made on the
 * same API branch.
 */
package com.altevel.hotupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.epicgames.ue4.Logger;

public class WiFiStateMonitor {
    /**
     * Set only on API 24 and later. unregister passes it back to ConnectivityManager and then
     * clears it.
     */
    private static WiFiStateCallback networkCallback = null;
    /**
     * Set only below API 24, where the broadcast receiver takes the place of the network callback.
     */
    private static WiFiStateReceiver receiver = null;

    public static void register(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The request matches only networks with Wi-Fi transport, so the callback below is not
            // told about cellular networks.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            networkCallback = new WiFiStateCallback();
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This registration only listens. Unlike requestNetwork, it does not ask the system to
            // bring up a Wi-Fi network.
            connectivity.registerNetworkCallback(request, networkCallback);
        } else {
            receiver = new WiFiStateReceiver();
            IntentFilter iFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, iFilter);
        }
    }

    /**
     * Hands back the listener that register stored and then clears the field, so a later register
     * starts from empty state.
     */
    public static void unregister(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivity.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        } else {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Implemented in native code. It receives true when a Wi-Fi network becomes available or a
     * broadcast reports a connection, and false otherwise.
     */
    public static native void nativeOnWiFiStateChanged(boolean isConnected);

    /**
     * Only onAvailable and onLost reach native code. The other overrides only log.
     */
    private static class WiFiStateCallback extends ConnectivityManager.NetworkCallback {
        private final Logger logger = new Logger("HotUpdate", "WiFiStateCallback");

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            logger.verbose("onAvailable: " + network.toString());
            // This fires once for each matching network that becomes available.
            nativeOnWiFiStateChanged(true);
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            logger.verbose("onBlockedStatusChanged: " + network.toString()
                    + ", blocked: " + blocked);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            logger.verbose("onCapabilitiesChanged: " + network.toString()
                    + ", " + networkCapabilities.toString());

            // Purely diagnostic: both branches only log, and native code is not notified here.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    logger.verbose("WiFi available");
                } else {
                    logger.verbose("WiFi lost");
                }
            }
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            logger.verbose("onLinkPropertiesChanged: " + network.toString()
                    + ", " + linkProperties.toString());
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            logger.verbose("onLosing: " + network.toString() + " | " + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            logger.verbose("onLost: " + network.toString());
            // Sends false whenever a matching network is lost. No count of the networks still
            // connected is kept.
            nativeOnWiFiStateChanged(false);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            logger.verbose("onUnavailable");
        }
    }

    /**
     * Used only below API 24.
     */
    private static class WiFiStateReceiver extends BroadcastReceiver {
        private final Logger logger = new Logger("HotUpdate", "WiFiStateReceiver");

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.verbose("Receive broadcast intent: " + intent.toString());
            // The action is checked here in addition to the filter given at registration.
            if (intent != null && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A missing network-info extra counts as disconnected. Each matching broadcast is
                // forwarded, whether or not the state changed.
                boolean hasConnection = info != null && info.isConnected();
                nativeOnWiFiStateChanged(hasConnection);
            }
        }
    }
}
