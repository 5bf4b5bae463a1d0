/*
 * Home-screen map tile. It hosts a SimpleMapFragment with the default radar product and follows
 * the location chosen on the forecast tiles. onCreateView adds the map as a child fragment. For a
 * MapTileModel, onResume sets the caption and title, moves the map to the first sorted location
 * and registers a local broadcast receiver for "forecastTileChangedLocation". The receiver moves
 * the map to the location whose uuid the broadcast carries, and onStop unregisters it. Tapping the
 * tile or the overlay image requests the map tab and logs an event, and the overlay tap also gives
 * BaronForecast the current location as the map center.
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
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.SimpleMapFragment;

import java.util.List;

public class WeatherMapView extends BaseTileView {

    /**
     * The location the map was last moved to, set only after a successful setLocation. It stays
     * null until then.
     */
    BSLocationModel location;
    private SybeMexApplication app;

    int orientation = -1;

    TextView captionView;
    ImageView mapTransparentImage;

    @Override
    protected int getLayoutId() {
        return R.layout.map_tile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        captionView = view.findViewById(R.id.image_map_tile_caption);
        mapTransparentImage = view.findViewById(R.id.map_transparent_image_view);
        SimpleMapFragment simpleMapFragment = new SimpleMapFragment(false, true);
        simpleMapFragment.useDefaultRadarProduct = true;

        // replace is used instead of add, so a recreated view ends up with a single map fragment
        // in the container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.mapFragmentContainer, simpleMapFragment)
                .commit();

        app = SybeMexApplication.getInstance();
        orientation = getContext().getResources().getConfiguration().orientation;

        return view;
    }

    public WeatherMapView() {
        Boolean.valueOf(false);
    }

    /**
     * The list of locations is rebuilt for every broadcast and searched in order. An unknown uuid
     * leaves the map and location unchanged.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uuid = intent.getStringExtra("uuid");

            BSLocationModel loc = null;
            List<BSLocationModel> sortedLocations = getSortedLocations();
            for (int i = 0; i < sortedLocations.size(); i++) {
                // equals is called on the stored uuid, so a broadcast without a "uuid" extra,
                // which gives null, matches nothing.
                if (sortedLocations.get(i).getUuid().equals(uuid)) {
                    loc = sortedLocations.get(i);
                    break;
                }
            }

            SimpleMapFragment simpleMapFragment = (SimpleMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer);
            // The child map can be missing if the view was destroyed. location is updated only
            // when the map was actually moved.
            if (loc != null && simpleMapFragment != null) {
                simpleMapFragment.setLocation(loc, false);
                location = loc;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        app = SybeMexApplication.getInstance();
        if (tile instanceof MapTileModel) {
            MapTileModel mapTile = (MapTileModel) tile;
            if (captionView != null) captionView.setText(mapTile.getLabel());
            if (titleTextView != null) titleTextView.setText(mapTile.getLabel());

            List<BSLocationModel> sortedLocations = getSortedLocations();
            // With no locations the map keeps what it showed before, and the receiver stays
            // unregistered.
            if (sortedLocations.size() > 0) {
                BSLocationModel sortedLoc = sortedLocations.get(0);


                SimpleMapFragment simpleMapFragment = (SimpleMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer);
                if (simpleMapFragment != null) {
                    simpleMapFragment.setLocation(sortedLoc, false);
                    location = sortedLoc;
                }
            }

            // Unregistering first keeps a single registration across repeated resumes.
            // Re-registering needs at least one location.
            LocalBroadcastManager.getInstance(app.getApplicationContext()).unregisterReceiver(locationReceiver);
            if (getSortedLocations().size() > 0)
                LocalBroadcastManager.getInstance(app.getApplicationContext()).registerReceiver(locationReceiver,
                        new IntentFilter("forecastTileChangedLocation"));
        }

        // The overlay click listener is set on every resume, whatever the tile type.
        if (mapTransparentImage != null)
            mapTransparentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (location != null) {
                        BaronForecast baronForecast = BaronForecast.getInstance();
                        // The last location goes to BaronForecast before the tab switch. With no
                        // location, the map tab opens without a center.
                        baronForecast.centerMapOnLocation = location;
                    }

                    app.tabController.requestTab(TabController.TabType.STD_MAP);
                    AnalyticsManager.getInstance().logEvent("Map_Tile_Clicked", null);
                }
            });
    }

    @Override
    public void onStop() {
        super.onStop();
        // app is set in both onCreateView and onResume, so it is non-null by the time onStop runs.
        LocalBroadcastManager.getInstance(app.getApplicationContext()).unregisterReceiver(locationReceiver);
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }


    @Override
    protected void tileWasTapped() {
        // Unlike the overlay click, this path does not set centerMapOnLocation.
        app.tabController.requestTab(TabController.TabType.STD_MAP);
        AnalyticsManager.getInstance().logEvent("Map_Tile_Clicked", null);
    }

    /**
     * Starts from the favorite locations and puts the device location at index 0 when it exists
     * and is user-enabled. Then moveActiveToFront reorders the list.
     */
    private List<BSLocationModel> getSortedLocations() {
        List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (deviceLocation != null && deviceLocation.getUserEnabled()) {
            locations.add(0, deviceLocation);
        }

        BSActiveLocationManager.getInstance().moveActiveToFront(locations);

        return locations;
    }
}
