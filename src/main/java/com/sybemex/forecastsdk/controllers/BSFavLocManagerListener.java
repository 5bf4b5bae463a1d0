/*
 * Listener base for favorite-location events whose callbacks all default to doing nothing, so a
 * subclass overrides only the events it cares about.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSLocationModel;

public class BSFavLocManagerListener {
    protected void locationDeleted(final String locationId) {}
    protected void locationAdded(final BSLocationModel location) {}
    protected void currentLocationAdded() {}
    protected void locationEnabled(final BSLocationModel selectedLocation) {}
    protected void locationDisabled(final BSLocationModel selectedLocation) {}
    protected void locationsRearranged() {}
    protected void alertTappedForLocation(final BSLocationModel selectedLocation) {}
}
