/*
 * Receives what GPSManager learns: each device fix, and changes in location permission and in
 * location updates.
 */
package com.sybemex.forecastsdk.controllers;

import android.location.Location;

public interface GPSManagerListener {
    void locationUpdatedWith(Location location);

    void servicesAuthorized();

    void servicesDenied();

    void servicesStarted();

    void servicesStopped();
}
