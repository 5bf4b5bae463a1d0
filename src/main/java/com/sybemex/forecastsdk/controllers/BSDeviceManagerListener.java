/*
 * Empty default callbacks that BSDeviceManager calls on location fixes, enablement and
 * disablement; subclasses override only those they need.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;

public class BSDeviceManagerListener {
    protected void currentLocationGeocoded(final BSDeviceLocationModel currentLocation, final double changeDistance) {}
    protected void currentLocationEnabled(final BSDeviceLocationModel currentLocation) {}
    protected void currentLocationDisabled(final BSDeviceLocationModel currentLocation) {}
}
