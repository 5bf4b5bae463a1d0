/*
 * Shows a small weather-map preview with a single radar tile layer centred on one location, and
 * opens a fuller map when it is tapped. onCreate builds the MapController with this fragment as
 * its delegate. onCreateView inflates the layout, and init asks the nested WeatherMapFragment for
 * its map asynchronously and passes it to mapController.initMap. When the mapLoaded callback
 * fires, the radar layer is added and the map is centred on the stored location. setLocation
 * stores a location and recentres. onResume picks the units, re-checks the time zone and resumes
 * the controller. Most of the delegate callbacks do nothing here.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapFragment;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.ui.forecast.RadarView;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SimpleMapFragment extends Fragment implements MapControllerDelegate {

    private static final String TAG = "BaronWx:Map";
    private final boolean showMenuItems;
    private final boolean disableMapInteraction;

    /**
     * By default the menu items are shown and map interaction is disabled.
     */
    public SimpleMapFragment() {
        this.showMenuItems = true;
        this.disableMapInteraction = true;
    }

    public SimpleMapFragment(boolean showMenuItems, boolean disableMapInteraction) {
        this.showMenuItems = showMenuItems;
        this.disableMapInteraction = disableMapInteraction;
    }

    @Override
    public void legendLoaded() {


    }


    @Override
    public void centerMapOnCurrentLocation() {

    }

    /**
     * Does nothing until there is an activity and a location, and the map is available. So
     * setLocation before the map loads only stores the location, and mapLoaded repeats the
     * centring later. Known coordinates use zoom 8.
     */
    private void centerMapOnLocation(boolean animation) {
        FragmentActivity baseActivity = getActivity();
        Logger.dLog(TAG, "Attempting center map on current location", getContext());

        if (baseActivity == null) return;
        if (location == null) return;

        if (mapController.isMapAvailable()) {

            // No known coordinates: show the whole continental US instead
            if ( (location.getLatitude() == 0) && (location.getLongitude() == 0)) {
                // Zoom 3 gives the wide continental view, against 8 for a real location.
                mapController.panToLocation(39.82, -98.57, 3f, false, animation);

            } else {
                mapController.panToLocation(location.getLatitude(), location.getLongitude(), 8f, false, animation);
            }
        }

    }

    @Override
    public void mapLoaded() {
        // The radar layer is set up first, then the map is centred with animation.
        selectRadarProduct();
        centerMapOnLocation(true);
    }

    @Override
    public void mapUpdated() {
        Logger.iLog("!SimpleMapFragment", "mapUpdated", getContext());

    }


    protected static final boolean SAVE_VIEW = true;
    protected static final int PLACES_CHOOSER_REQUEST = 102;
    protected static final int MAP_LAYER_SELECTION_REQUEST = 101;

    protected boolean destroyed = false;

    protected View topView;

    protected boolean extraPadding = false;


    /**
     * localCalendar takes the device location's zone in checkTimeZone. localTimeZone records the
     * ID last applied, so later checks with the same zone change nothing.
     */
    protected final GregorianCalendar localCalendar = new GregorianCalendar();
    protected final GregorianCalendar cachedCalendar = new GregorianCalendar();
    protected String localTimeZone = null;
    protected String cachedTimeZone = null;

    protected MapUtils.UnitsConversion unitsConversion;

    /**
     * Auto-pan is only checked once the controller reports a usable map.
     */
    protected void checkPlaces() {

        if (mapController.isMapAvailable()) {
            checkMapAutoPan();
        }
    }

    protected BSLocationDataSource dataSource;
    private BSWeatherLocationModel location;

    protected WeatherMapFragment mapFragment = null;
    protected MapController mapController = null;

    /**
     * Both present gives "Austin, Texas" for locality "Austin" and admin area "Texas". With only
     * one present, that one is returned alone. With both null, the result is null.
     */
    protected static String formatAddress(Address address) {
        String city = address.getLocality();
        String state = address.getAdminArea();

        if (city != null && state != null) {
            return String.format("%1$s, %2$s", city, state);
        } else if (city != null) {
            return city;
        } else return state;
    }


    protected int mapPaddingTop = 0;
    protected int mapPaddingBottom = 0;
    protected int mapPaddingWithLegend = 0;
    protected boolean isSimple() {
        return true;
    }

    /**
     * Every existing TileProductLayer is removed before one is added, so repeated calls from
     * mapLoaded and onResume keep exactly one radar layer. It uses the forecast's default radar
     * product code, drawn at 0.9 opacity with z-index 0.4, and it is not animated.
     */
    private void selectRadarProduct() {
        Logger.iLog("!SimpleMapFragment", "selectRadarProduct", getContext());

        if (!mapController.isMapAvailable()) {
            Logger.iLog("!SimpleMapFragment", "mapController not available", getContext());
            return;
        }

        mapController.getMap().removeLayersByType(TileProductLayer.class);
        TileProductLayerOptions newLayerOptions = new TileProductLayerOptions(BaronForecast.getInstance().getDefaultForecastRadarProductCode(), "Mask1-Mercator", 5.0f)
                .opacity(0.9f)
                .zIndex(0.4f)
                .animated(false);

        mapController.getMap().addLayer(TileProductLayer.class, newLayerOptions);

    }

    public boolean useDefaultRadarProduct = false;

    @Override
    public void onResume() {
        super.onResume();
        Logger.iLog("!SimpleMapFragment", "onResume", getContext());

        // Standard units select the English conversion; any other setting selects metric.
        if (BaronForecast.getInstance().getUnits() == BaronForecast.BSForecastUnits.Standard)  {
            unitsConversion = MapUtils.ENGLISH_UNITS_CONVERSION;
        } else {
            unitsConversion = MapUtils.METRIC_UNITS_CONVERSION;
        }

        checkTimeZone();

        // The controller's onResume and onPause calls pair with the fragment lifecycle;
        // mapController must already exist from onCreate.
        mapController.onResume();

        if (useDefaultRadarProduct) {
            selectRadarProduct();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.iLog("!SimpleMapFragment", "onPause", getContext());

        mapController.onPause();
    }

    @Override
    public void setAnimationBarProgress(Date progress, int numFrames) {
    }

    @Override
    public void setAnimationBarState(AnimationBar.AnimationBarState animationBarState) {
    }


    /**
     * Returns whether the calendar's zone was changed. If local is non-null and differs from
     * cached, the calendar moves to local. If local is null but cached is set, it reverts to the
     * device default. Otherwise nothing happens. Example: local "America/Chicago" with cached null
     * sets the zone and returns true; the same local with cached "America/Chicago" returns false.
     */
    protected static boolean updateTimeZone(Calendar calendar, String local, String cached) {
        boolean changed = false;
        if (local != null) {
            if(!local.equals(cached)) {
                calendar.setTimeZone(TimeZone.getTimeZone(local));
                changed = true;
            }
        } else if (cached != null){
            calendar.setTimeZone(TimeZone.getDefault());
            changed = true;
        }
        return changed;
    }

    protected static boolean updateTimeZone(Calendar calendar, TimeZone local, String cached) {
        boolean changed = false;
        if (local != null) {
            if(!local.equals(cached)) {
                calendar.setTimeZone(local);
                changed = true;
            }
        } else if (cached != null){
            calendar.setTimeZone(TimeZone.getDefault());
            changed = true;
        }
        return changed;
    }

    public void setDataSource(BSLocationDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setLocation(BSWeatherLocationModel location) {
        setLocation(location, true);
    }

    public void setLocation(BSWeatherLocationModel location, boolean animation) {

        // The field is stored before centring because centerMapOnLocation reads it. A null
        // location is stored, and centring is skipped.
        this.location = location;
        centerMapOnLocation(animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.iLog("!SimpleMapFragment", "onCreate", getContext());

        // The controller is created here, before onCreateView, so init can hand it the map.
        // onResume, onPause and onDestroy all assume it is non-null.
        mapController = new MapController(getContext(), isSimple());
        mapController.delegate = this;

        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (showMenuItems) {
            // Clears items contributed elsewhere, so only map_options is shown when showMenuItems
            // is set.
            menu.clear();
            inflater.inflate(R.menu.map_options, menu);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        topView = inflater.inflate(R.layout.simple_map, container, false);

        init();

        // A transparent view over the map acts as the tap target. A tap marks the location as
        // selected, then defers to the delegate, or starts BSMapActivity if there is none.
        ImageView imageView = topView.findViewById(R.id.transparent_image_view);

        imageView.setOnClickListener(v -> {
            if (location != null) {
                BSActiveLocationManager.getInstance().setSelectedLocation(location.getUuid());
            }
            // Reading the field once means the null check and the call see the same delegate.
            RadarView.RadarViewDelegate delegate = this.delegate;
            if (delegate != null) {
                delegate.radarViewMapButtonPressed();
            } else {

                Intent intent = new Intent(getContext(), BSMapActivity.class);
                getContext().startActivity(intent);
            }

        });

        if (disableMapInteraction) {
            disableMapInteraction();
        }
        return topView;
    }

    public RadarView.RadarViewDelegate delegate;

    /**
     * Only marks topView as non-clickable. Before onCreateView has inflated topView, it has no
     * effect.
     */
    public void disableMapInteraction() {
        if (topView!=null) {
            topView.setClickable(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (topView != null) {
            // Detaches topView from whatever parent still holds it when the fragment's view is
            // torn down.
            ViewGroup viewGroup = (ViewGroup)topView.getParent();
            if (viewGroup != null) viewGroup.removeView(topView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.iLog("!SimpleMapFragment", "onDestroy", getContext());
        // The controller is destroyed before destroyed is set.
        mapController.destroy();
        destroyed = true;
    }


    /**
     * Uses the data source's device location when one is set, and otherwise the device manager's
     * valid, user-enabled location. With no location it returns early. The map is redrawn only
     * when updateTimeZone reports a change, and isAdded() is passed through to updateMap.
     */
    public void checkTimeZone() {

        BSCoreLocationModel deviceLocation;
        if (dataSource != null) {
            deviceLocation = dataSource.getDeviceLocation();
        } else {
            deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        }

        if (deviceLocation == null) return;

        String timezoneIndentifier = deviceLocation.getTimezone().getID();
        boolean updated = updateTimeZone(localCalendar, timezoneIndentifier, localTimeZone);
        if (updated)  {
            localTimeZone = timezoneIndentifier;

            mapController.updateMap(isAdded());
        }
    }


    @Override
    public void updateProductIndicators() {
        Logger.iLog("!SimpleMapFragment", "updateProductIndicators", getContext());

    }
    public void init() {
        // The map fragment is looked up in the child fragment manager, so this must run after
        // simple_map is inflated. If the fragment is not a WeatherMapFragment, no map is
        // requested. A failed map load is ignored, and mapController then never receives a map.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.weather_map_fragment);

        if (fragment instanceof WeatherMapFragment)
        {
            mapFragment = (WeatherMapFragment) fragment;
            mapFragment.getWeatherMapAsync(new WeatherMapView.OnWeatherMapReadyCallback() {
                @Override
                public void onWeatherMapLoaded(WeatherMap map) {
                    mapController.initMap(map);
                }

                @Override
                public void onWeatherMapFailedLoading(Error error) {

                }
            });
            updateProductIndicators();
        }
    }
    protected boolean isTablet(Context context) {
        // Screen-size constants are ordered, so this is true for large and extra-large layouts.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    protected View findViewById(int id) {
        return topView.findViewById(id);
    }
    /**
     * Pans to the coordinates requested through BaronForecast with zoom -1f, and returns true only
     * when such a request was pending.
     */
    protected boolean checkMapAutoPan() {

        if (BaronForecast.getInstance().isMapAutoPanRequested()) {
            double lat = BaronForecast.getInstance().getMapAutoPanLat();
            double lon = BaronForecast.getInstance().getMapAutoPanLon();

            mapController.panToLocation(lat, lon, -1f);

            return true;
        }

        return false;
    }
}
