/*
 * Keeps the master weather view's location adapter in step with the device location's state. The
 * disable and geocode callbacks rebuild the list from the favourite locations. The valid,
 * user-enabled device location goes at index 0, the active-location manager reorders the list, and
 * the result is handed to the adapter, which is then notified. The adapter's hasDeviceLocation()
 * decides whether a rebuild is needed, and a null adapter means the view has not loaded its
 * locations yet.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.view.View;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

class MasterLocationListener extends BSDeviceManagerListener {
    final MasterWeatherConditionView masterView;

    MasterLocationListener(MasterWeatherConditionView view) {
        masterView = view;
    }

    @Override
    protected void currentLocationEnabled(BSDeviceLocationModel deviceLocation) {

        // With no adapter yet, the view does its own full load. Otherwise only an adapter that
        // lacks the device location is refreshed, and here it gets the favourites alone, with no
        // device entry.
        if (masterView.adapter == null) {
            masterView.reloadLocations();
        } else if (!masterView.adapter.hasDeviceLocation()) {
            List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();

            masterView.adapter.setLocations(locations);
            masterView.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void currentLocationDisabled(BSDeviceLocationModel deviceLocation) {
        if (masterView.adapter == null) {
            return;
        }
        if (masterView.adapter.hasDeviceLocation()) {
            List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
            BSDeviceLocationModel dll = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

            if (dll != null) {
                locations.add(0, dll);
            }
            BSActiveLocationManager.getInstance().moveActiveToFront(locations);
            masterView.adapter.setLocations(locations);
            masterView.adapter.notifyDataSetChanged();
        }

        // After a disable the list may be empty. The empty-state text then replaces the list, and
        // tapping it asks the tab controller for the standard forecast tab, if a controller
        // exists.
        if (masterView.adapter.getItemCount() == 0 && masterView.recyclerView != null) {
            masterView.noLocTextView.setVisibility(View.VISIBLE);
            masterView.recyclerView.setVisibility(View.INVISIBLE);
            masterView.noLocTextView.setOnClickListener(v -> {
                if (masterView.application.tabController != null) {
                    masterView.application.tabController.requestTab(TabController.TabType.STD_FORECAST);
                }
            });
        }
    }

    @Override
    protected void currentLocationGeocoded(BSDeviceLocationModel deviceLocation, double accurracy) {
        if (masterView.adapter == null) {
            return;
        }
        // Geocoding supplies the device location, so the list is rebuilt only when the adapter
        // does not already show it. An adapter that already has it is left as is.
        if (!masterView.adapter.hasDeviceLocation()) {
            List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
            BSDeviceLocationModel dll = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
            if (dll != null) {
                locations.add(0, dll);
            }
            BSActiveLocationManager.getInstance().moveActiveToFront(locations);
            masterView.adapter.setLocations(locations);
            masterView.adapter.notifyDataSetChanged();
        }
    }

}
