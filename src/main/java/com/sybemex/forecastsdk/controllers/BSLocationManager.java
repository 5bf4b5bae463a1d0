/*
 * Implements BSLocationDataSource as a thin facade. Each query goes to the
 * BSActiveLocationManager, BSDeviceManager or BSFavLocManager singleton, and this class keeps no
 * state of its own.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

public class BSLocationManager implements BSLocationDataSource {
    @Override
    public void clearSelectedLocation() {
        BSActiveLocationManager.getInstance().clearSelected();
    }

    @Override
    public BSLocationModel getActiveLocation() {
        return BSActiveLocationManager.getInstance().getActiveLocation();
    }

    @Override
    public BSLocationModel getDeviceLocation() {
        // Returns null unless the device model has valid coordinates and is enabled by the user;
        // server registration is not required.
        return BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
    }

    @Override
    public BSLocationModel getLocationForId(String id) {
        return BSFavLocManager.getInstance().getLocationForId(id);
    }

    @Override
    public List<BSLocationModel> getOrderedLocationList(boolean withCurrentLocation) {
        List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
        BSDeviceLocationModel location = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

        if (location != null && withCurrentLocation) {
            // The device location is inserted at index 0 of the list that getLocations returned,
            // ahead of the favorites in their existing order. Only after that is the active
            // location moved to the front.
            locations.add(0, location);
        }

        //Move the active location to the front
        BSActiveLocationManager.getInstance().moveActiveToFront(locations);

        return locations;
    }

    @Override
    public BSLocationModel getSelectedLocation() {
        return BSActiveLocationManager.getInstance().getSelectedLocation();
    }
}
