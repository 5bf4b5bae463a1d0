/*
 * The device's own position for the SDK and the host: asks Android's LocationManager for GPS and
 * network fixes while updates are requested, and hands each fix to the registered
 * GPSManagerListeners (BSDeviceManager first among them). It also tells them when location
 * permission is granted or refused and when updates start or stop. Fixes arrive on the main
 * looper; updates need ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION.
 */
package com.sybemex.forecastsdk.controllers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.sybemex.forecastsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GPSManager implements LocationListener {
    private static final String TAG = "BaronForecast:GPSManager";
    /** A new fix is delivered at most once a minute, and only after a move of 50 m. */
    static final long MIN_TIME_MS = 60 * 1000;
    static final float MIN_DISTANCE_M = 50;

    private static GPSManager instance;

    private final List<GPSManagerListener> listeners = new ArrayList<>();
    private boolean requestingUpdates;
    private boolean locationAccess;
    private Location lastLocation;

    private GPSManager() {
        locationAccess = checkLocationAccess();
    }

    public static synchronized GPSManager getInstance() {
        if (instance == null) {
            instance = new GPSManager();
        }
        return instance;
    }

    public static boolean isInstanceNull() {
        return instance == null;
    }

    private Context context() {
        return ApplicationContextManager.getInstance().getAppContext();
    }

    private boolean granted(String permission) {
        Context context = context();
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void addGPSListener(GPSManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGPSListener(GPSManagerListener listener) {
        listeners.remove(listener);
    }

    /** True when the app may read the device's location in the foreground. */
    public boolean checkLocationAccess() {
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** True when the app may also read it in the background (always so before API 29). */
    public boolean checkBackgroundLocationAccess() {
        if (Build.VERSION.SDK_INT < 29) {
            return checkLocationAccess();
        }
        return granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** True while updates run and a fix has come in. */
    public boolean hasGPS() {
        return requestingUpdates && lastLocation != null;
    }

    /**
     * Starts updates when location access is granted (otherwise tells the listeners it is
     * denied). Running updates are left alone unless restart is set, which requests them anew.
     */
    public void startRequestedLocationUpdates(boolean restart) {
        if (!checkLocationAccess()) {
            notifyListeners(Event.DENIED);
            return;
        }
        if (requestingUpdates && !restart) {
            return;
        }
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        try {
            manager.removeUpdates(this);
            for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Logger.eLog(TAG, "location updates refused", e, context());
            notifyListeners(Event.DENIED);
            return;
        }
        requestingUpdates = true;
        Logger.iLog(TAG, "location updates started", context());
        notifyListeners(Event.STARTED);
    }

    public void stopLocationUpdates() {
        Context context = context();
        if (context != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
        requestingUpdates = false;
        lastLocation = null;
    }

    public void notifyGPSServicesStopped() {
        notifyListeners(Event.STOPPED);
    }

    /** Tells the listeners when location access was granted or withdrawn since the last check. */
    public void refreshPermissionStatus() {
        boolean access = checkLocationAccess();
        if (access == locationAccess) {
            return;
        }
        locationAccess = access;
        if (!access) {
            stopLocationUpdates();
        }
        notifyListeners(access ? Event.AUTHORIZED : Event.DENIED);
    }

    /** The answer to a location permission request, passed on by the activity that made it. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (String permission : permissions) {
            if (permission.startsWith("android.permission.ACCESS_") && permission.endsWith("_LOCATION")) {
                locationAccess = checkLocationAccess();
                notifyListeners(locationAccess ? Event.AUTHORIZED : Event.DENIED);
                return;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        for (GPSManagerListener listener : new ArrayList<>(listeners)) {
            listener.locationUpdatedWith(location);
        }
    }

    // Older Android versions call these and have no default for them.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private enum Event { AUTHORIZED, DENIED, STARTED, STOPPED }

    private void notifyListeners(Event event) {
        for (GPSManagerListener listener : new ArrayList<>(listeners)) {
            switch (event) {
                case AUTHORIZED: listener.servicesAuthorized(); break;
                case DENIED: listener.servicesDenied(); break;
                case STARTED: listener.servicesStarted(); break;
                case STOPPED: listener.servicesStopped(); break;
            }
        }
    }
}
