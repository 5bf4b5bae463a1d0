/*
 * Shows a map tile with an embedded SimpleMapboxFragment centred on index 0 of the location list,
 * which holds the favourites plus the device location and is reordered by the active-location
 * manager. The map recentres on each resume, when the device location is enabled, and when a local
 * broadcast names another location's uuid. Tapping the tile opens the map tab. A click on the
 * overlay also hands the selected location to BaronForecast as the map centre. The device listener
 * lives from onCreateView to onDestroyView, and the broadcast receiver from onResume to onStop.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.tiles.MapTileModel;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.SimpleMapboxFragment;

import java.util.List;

public class WeatherMapboxView extends BaseTileView {

    TextView captionView;
    ImageView transparentImageView;
    /**
     * The location the embedded map was last moved to. It stays null until a move succeeds and is
     * then read by the overlay click handler.
     */
    BSLocationModel selectedLocation;
    Boolean testchange = false;
    int orientation = -1;
    private SybeMexApplication application;
    private BroadcastReceiver locationChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Searches a freshly loaded list for the first location whose uuid matches. When none
            // matches, or the map fragment is not attached, the map and selectedLocation stay
            // unchanged.
            String uuid = intent.getStringExtra("uuid");
            BSLocationModel newLocation = null;

            List<BSLocationModel> locationList = loadLocations();

            for (int i = 0; i < locationList.size(); i++) {
                if (locationList.get(i).getUuid().equals(uuid)) {
                    newLocation = locationList.get(i);
                    break;
                }
            }

            SimpleMapboxFragment fragMap = (SimpleMapboxFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapFragmentContainer);

            if (newLocation != null && fragMap != null) {
                fragMap.setLocation(newLocation, false);
                selectedLocation = newLocation;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        captionView = layout.findViewById(R.id.image_map_tile_caption);
        transparentImageView = layout.findViewById(R.id.map_transparent_image_view);

        SimpleMapboxFragment fragMap = SimpleMapboxFragment.newInstance(false,true);


        fragMap.useDefaultRadarProduct = true;

        // replace() swaps out any fragment already in the container, so recreating the view leaves
        // only one map. commit() is asynchronous, so findFragmentById may not see the new fragment
        // until the transaction has run.
        getChildFragmentManager().beginTransaction().
                replace(R.id.mapFragmentContainer, fragMap).commit();

        application = SybeMexApplication.getInstance();
        // Registered here and removed in onDestroyView, so location-enabled events only reach a
        // view that exists.
        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);
        orientation = this.getContext().getResources().getConfiguration().orientation;
        return layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_tile;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        application = SybeMexApplication.getInstance();

        // Only a MapTileModel gets the caption, the map refresh and the location broadcasts. Other
        // tile types only get the click handler.
        if (tile instanceof MapTileModel) {
            MapTileModel mapTileModel = (MapTileModel) tile;

            if (captionView != null) {
                captionView.setText(mapTileModel.getLabel());
            }
            if(labelTextView != null) {
                labelTextView.setText(mapTileModel.getLabel());
            }
            refreshMap();
            List<BSLocationModel> locationList = loadLocations();
            // Unregistering first stops repeated resumes from registering the receiver twice, and
            // LocalBroadcastManager ignores the removal of a receiver that is not registered. With
            // an empty list no receiver is added at all.
            LocalBroadcastManager.getInstance(application.getApplicationContext()).unregisterReceiver(locationChangeReceiver);
            if (locationList.size() > 0)
                LocalBroadcastManager.getInstance(application.getApplicationContext())
                        .registerReceiver(locationChangeReceiver, new IntentFilter("forecastTileChangedLocation"));
        }

        //assign the click handler
        if (transparentImageView != null) {
            transparentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedLocation != null)
                        BaronForecast.getInstance().centerMapOnLocation = selectedLocation;

                    // application is assigned in both onCreateView and onResume, so it is set by
                    // the time a click arrives.
                    application.tabController.requestTab(TabController.TabType.STD_MAP);
                    AnalyticsManager.getInstance().logEvent("Map_Tile_Clicked", null);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onResume, so no location broadcasts reach a stopped tile.
        LocalBroadcastManager
                .getInstance(application.getApplicationContext())
                .unregisterReceiver(locationChangeReceiver);
    }

    @Override
    protected void tileWasTapped() {
        application.tabController.requestTab(TabController.TabType.STD_MAP);
        AnalyticsManager.getInstance().logEvent("Map_Tile_Clicked", null);
    }

    private List<BSLocationModel> loadLocations() {
        List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

        // The device location is put at index 0 only when it is non-null and user-enabled. For
        // example, favourites [A, B] with device location D give [D, A, B] before
        // moveActiveToFront reorders them.
        if ((deviceLocation != null) && deviceLocation.getUserEnabled()) {
            locations.add(0, deviceLocation);
        }


        BSActiveLocationManager.getInstance().moveActiveToFront(locations);
        // reloads the locations data
        return locations;
    }

    private void refreshMap() {
        List<BSLocationModel> locations = loadLocations();

        // An empty list leaves the map where it was. Otherwise index 0, after reordering, becomes
        // both the map's location and selectedLocation.
        if (locations.size() > 0) {
            BSLocationModel activeLocation = locations.get(0);

            SimpleMapboxFragment fragMap = (SimpleMapboxFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapFragmentContainer);

            if (fragMap != null) {
                fragMap.setLocation(activeLocation, false);
                selectedLocation = activeLocation;
            }
        }
    }

    /**
     * Initialised with the instance, so it exists before onCreateView registers it. Only the
     * enabled event is handled, and it recentres the map.
     */
    private BSDeviceManagerListener deviceListener =
            new BSDeviceManagerListener() {
                @Override
                protected void currentLocationEnabled(BSDeviceLocationModel currentLocation) {
                    refreshMap();
                }
            };

    @Override
    protected boolean allowsTap() {
        return true;
    }

}
