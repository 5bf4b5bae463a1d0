/*
 * Keeps NetworkStateManager's connectivity flag in step with the system networks that have
 * internet capability. The constructor first seeds the flag from the active network, then
 * registers this object for network callbacks. onAvailable and onLost keep a set of live networks
 * and report connected whenever that set is non-empty.
 */
package com.bradanor.mobilemet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import com.bradanor.mobilemet.Controllers.NetworkStateManager;

import java.util.HashSet;
import java.util.Set;

public class NetworkMonitoringUtil extends ConnectivityManager.NetworkCallback {

    private final ConnectivityManager connectivityManager;
    /**
     * Tracking each network means losing one while another remains still reports connected. The
     * set also ignores a repeated onAvailable for the same network.
     */
    private final Set<Network> networks = new HashSet<>(2);
    private final NetworkRequest networkRequest;
    private final NetworkStateManager networkStateManager;

    public NetworkMonitoringUtil(final Context context) {
        // Only networks offering internet capability trigger the callbacks below.
        networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkStateManager = NetworkStateManager.getInstance();

        // We need to check the initial connectivity status
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkStateManager.setNetworkConnectivityStatus(null != activeNetworkInfo && activeNetworkInfo.isConnected());
        } catch (final Exception e) {
            // If the initial check throws, the status defaults to connected rather than offline.
            networkStateManager.setNetworkConnectivityStatus(true);
        }
        // Registration comes after the initial status is set, so later callbacks overwrite that
        // seeded value.
        connectivityManager.registerNetworkCallback(networkRequest, this);
    }

    @Override
    public void onAvailable(@NonNull final Network network) {
        super.onAvailable(network);
        networks.add(network);
        networkStateManager.setNetworkConnectivityStatus(!networks.isEmpty());
    }

    @Override
    public void onLost(@NonNull final Network network) {
        super.onLost(network);
        networks.remove(network);
        networkStateManager.setNetworkConnectivityStatus(!networks.isEmpty());
    }
}
