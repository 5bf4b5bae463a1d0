/*
 * Holds whether the device has an internet-capable network, as LiveData. NetworkMonitoringUtil
 * feeds it from the system's network callbacks (which arrive off the main thread); screens such as
 * NoInternetActivity observe it.
 */
package com.bradanor.mobilemet.Controllers;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class NetworkStateManager {
    private static NetworkStateManager instance;

    private final MutableLiveData<Boolean> networkConnectivityStatus = new MutableLiveData<>();

    public static synchronized NetworkStateManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateManager();
        }
        return instance;
    }

    private NetworkStateManager() {
    }

    /**
     * Set from the main thread directly, posted from any other thread.
     */
    public void setNetworkConnectivityStatus(boolean connected) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            networkConnectivityStatus.setValue(connected);
        } else {
            networkConnectivityStatus.postValue(connected);
        }
    }

    public LiveData<Boolean> getNetworkConnectivityStatus() {
        return networkConnectivityStatus;
    }
}
