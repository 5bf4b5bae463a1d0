/*
 * The Mapbox map fragment at the base of the map chain (AdvancedMapboxFragment, BSMapboxFragment
 * and the host's map screens); on its own it is the small radar map of a location. It owns the
 * MapboxController: once the WeatherMapboxFragment in its layout hands out the WeatherMapbox, the
 * controller takes the map over (settings, selected products, camera). The simple map shows the
 * default radar product centred on one location, and a tap on it opens the map screen (or tells
 * the delegate). Subclasses replace the view and add pins, legends and product selection.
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

import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Mapbox.WeatherMapboxFragment;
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

/**
 * A MapControllerDelegate: the controller made in onCreate gets this fragment as its delegate, and
 * most of the hooks it calls are left empty here so that subclasses can fill them in.
 */
public class SimpleMapboxFragment extends Fragment implements MapControllerDelegate {

    private static final String TAG = "BaronWx:Mapbox";
    private static final String ARG_SHOW_MENU_ITEMS = "showMenuItems";
    private static final String ARG_DISABLE_MAP_INTERACTION = "disableMapInteraction";

    protected static final boolean SAVE_VIEW = true;
    protected static final int PLACES_CHOOSER_REQUEST = 102;
    protected static final int MAP_LAYER_SELECTION_REQUEST = 101;

    /**
     * Both flags travel in the arguments bundle, so they stay with the fragment when it is
     * re-created; newInstance(false, false) gives a map with no menu items and with interaction
     * left on.
     */
    public static SimpleMapboxFragment newInstance(boolean showMenuItems, boolean disableMapInteraction) {
        SimpleMapboxFragment fragment = new SimpleMapboxFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_MENU_ITEMS, showMenuItems);
        args.putBoolean(ARG_DISABLE_MAP_INTERACTION, disableMapInteraction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onDestroy after the controller has been destroyed, so code that runs late can tell
     * the fragment is gone.
     */
    protected boolean destroyed = false;
    protected View topView;
    protected boolean extraPadding = false;

    /**
     * Follows the time zone of the device location; checkTimeZone resets it and records the id it
     * applied in localTimeZone.
     */
    protected final GregorianCalendar localCalendar = new GregorianCalendar();
    protected final GregorianCalendar cachedCalendar = new GregorianCalendar();
    /**
     * Null until checkTimeZone first applies a zone, so the first check that finds a device
     * location always counts as a change.
     */
    protected String localTimeZone = null;
    protected String cachedTimeZone = null;

    /**
     * Chosen again on every onResume from the SDK's units setting.
     */
    protected MapUtils.UnitsConversion unitsConversion;

    protected BSLocationDataSource dataSource;
    private BSWeatherLocationModel location;

    protected WeatherMapboxFragment mapFragment = null;
    protected MapboxController mapController = null;

    protected int mapPaddingTop = 0;
    protected int mapPaddingBottom = 0;
    protected int mapPaddingWithLegend = 0;

    /**
     * When set, onResume puts the default radar layer back on the map.
     */
    public boolean useDefaultRadarProduct = false;
    /**
     * When set, a tap on the map goes to this delegate instead of opening BSMapboxActivity.
     */
    public RadarView.RadarViewDelegate delegate;

    private boolean shouldShowMenuItems() {
        // Without arguments both readers return true, and with arguments a missing key also gives
        // true.
        return getArguments() == null || getArguments().getBoolean(ARG_SHOW_MENU_ITEMS, true);
    }

    private boolean isMapInteractionDisabled() {
        return getArguments() == null || getArguments().getBoolean(ARG_DISABLE_MAP_INTERACTION, true);
    }

    /**
     * Handed to the MapboxController constructor in onCreate; subclasses override it.
     */
    protected boolean isSimple() {
        return true;
    }

    /**
     * Example: locality "Chicago" and admin area "Illinois" give "Chicago, Illinois". With no
     * locality the admin area alone is returned, and that is null when both are missing.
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

    @Override
    public void legendLoaded() {
    }

    @Override
    public void centerMapOnCurrentLocation() {
    }

    /**
     * Returns quietly without an activity or a location, and does nothing while the map is not
     * available. mapLoaded calls it again once the map is ready, so a location set early is still
     * centred. Zoom 8 frames the location itself, and zoom 3 the wider view.
     */
    private void centerMapOnLocation(boolean animation) {
        FragmentActivity baseActivity = getActivity();
        Logger.dLog(TAG, "Attempting center map on current location", getContext());

        if (baseActivity == null) return;
        if (location == null) return;

        if (mapController.isMapAvailable()) {
            // No known coordinates: show the whole continental US instead
            if ((location.getLatitude() == 0) && (location.getLongitude() == 0)) {
                mapController.panToLocation(39.82, -98.57, 3f, false, animation);
            } else {
                mapController.panToLocation(location.getLatitude(), location.getLongitude(), 8f, false, animation);
            }
        }
    }

    /**
     * Unlike SimpleMapboxView, the radar product is added here whether or not
     * useDefaultRadarProduct is set, and the camera move is animated.
     */
    @Override
    public void mapLoaded() {
        selectRadarProduct();
        centerMapOnLocation(true);
    }

    @Override
    public void mapUpdated() {
    }

    /**
     * Only pans once the map is ready; the result of checkMapAutoPan is dropped here.
     */
    protected void checkPlaces() {
        if (mapController.isMapAvailable()) {
            checkMapAutoPan();
        }
    }

    /**
     * Existing tile product layers are removed first, so repeated calls from mapLoaded and
     * onResume leave one radar layer rather than a stack. It is drawn at 0.9 opacity and is not
     * animated.
     */
    private void selectRadarProduct() {
        if (!mapController.isMapAvailable()) {
            return;
        }

        mapController.getMap().removeLayersByType(TileProductLayer.class);
        TileProductLayerOptions newLayerOptions = new TileProductLayerOptions(BaronForecast.getInstance().getDefaultForecastRadarProductCode(), "Mask1-Mercator", 5.0f)
                .opacity(0.9f)
                .zIndex(0.4f)
                .animated(false);

        mapController.getMap().addLayer(TileProductLayer.class, newLayerOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller must exist before onCreateView, because init hands it the map and the
        // lifecycle methods call it without null checks.
        mapController = new MapboxController(getContext(), isSimple());
        mapController.delegate = this;

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (shouldShowMenuItems()) {
            // Clears whatever the host put in the menu, so that only the map options remain.
            menu.clear();
            inflater.inflate(R.menu.map_options, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        topView = inflater.inflate(R.layout.simple_mapbox, container, false);

        // Hooks the controller to the child WeatherMapboxFragment as soon as the layout exists.
        init();

        // The transparent image view takes the taps. It first makes this location the selected
        // one, then either tells the delegate or starts BSMapboxActivity.
        ImageView imageView = topView.findViewById(R.id.transparent_image_view);
        imageView.setOnClickListener(v -> {
            if (location != null) {
                BSActiveLocationManager.getInstance().setSelectedLocation(location.getUuid());
            }
            // Read once into a local, so the null check and the call use the same value.
            RadarView.RadarViewDelegate delegate = this.delegate;
            if (delegate != null) {
                delegate.radarViewMapButtonPressed();
            } else {
                Intent intent = new Intent(getContext(), BSMapboxActivity.class);
                getContext().startActivity(intent);
            }
        });

        // The arguments default to disabled, so a fragment built without arguments always lands
        // here.
        if (isMapInteractionDisabled()) {
            disableMapInteraction();
        }
        return topView;
    }

    /**
     * Only makes the root view non-clickable; the image view keeps its own listener. Before
     * onCreateView this does nothing.
     */
    public void disableMapInteraction() {
        if (topView != null) {
            topView.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Standard maps to the English conversion, and every other setting gets metric.
        if (BaronForecast.getInstance().getUnits() == BaronForecast.BSForecastUnits.Standard) {
            unitsConversion = MapUtils.ENGLISH_UNITS_CONVERSION;
        } else {
            unitsConversion = MapUtils.METRIC_UNITS_CONVERSION;
        }

        // A device location that changed zone while the fragment was paused is picked up here,
        // before the controller resumes.
        checkTimeZone();

        mapController.onResume();

        if (useDefaultRadarProduct) {
            selectRadarProduct();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the controller along with the fragment, matching the call in onResume.
        mapController.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches topView from its container; the field itself keeps the view.
        if (topView != null) {
            ViewGroup viewGroup = (ViewGroup) topView.getParent();
            if (viewGroup != null) viewGroup.removeView(topView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapController.destroy();
        destroyed = true;
    }

    @Override
    public void setAnimationBarProgress(Date progress, int numFrames) {
    }

    @Override
    public void setAnimationBarState(AnimationBar.AnimationBarState animationBarState) {
    }

    /**
     * Returns whether the calendar's zone was changed. Example: local "Europe/Paris" with cached
     * null sets Paris and returns true. The same local with cached "Europe/Paris" returns false. A
     * null local with any cached id falls back to the device's default zone and returns true, and
     * two nulls change nothing.
     */
    protected static boolean updateTimeZone(Calendar calendar, String local, String cached) {
        boolean changed = false;
        if (local != null) {
            if (!local.equals(cached)) {
                calendar.setTimeZone(TimeZone.getTimeZone(local));
                changed = true;
            }
        } else if (cached != null) {
            calendar.setTimeZone(TimeZone.getDefault());
            changed = true;
        }
        return changed;
    }

    /**
     * Follows the same rules as the String overload, comparing the zone's ID with the cached id.
     */
    protected static boolean updateTimeZone(Calendar calendar, TimeZone local, String cached) {
        boolean changed = false;
        if (local != null) {
            if (!local.getID().equals(cached)) {
                calendar.setTimeZone(local);
                changed = true;
            }
        } else if (cached != null) {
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

    /**
     * The location is stored first, so if the map is not ready yet mapLoaded can still centre on
     * it later.
     */
    public void setLocation(BSWeatherLocationModel location, boolean animation) {
        this.location = location;
        centerMapOnLocation(animation);
    }

    /**
     * The data source's device location is used when a data source is set, and otherwise the SDK's
     * device manager supplies one. With neither source giving a location, the calendar is left
     * alone.
     */
    public void checkTimeZone() {
        BSCoreLocationModel deviceLocation;
        if (dataSource != null) {
            deviceLocation = dataSource.getDeviceLocation();
        } else {
            deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        }

        if (deviceLocation == null) return;

        String timezoneIdentifier = deviceLocation.getTimezone().getID();
        boolean updated = updateTimeZone(localCalendar, timezoneIdentifier, localTimeZone);
        if (updated) {
            // Recorded only on a change, so the next check compares against the zone that was
            // actually applied.
            localTimeZone = timezoneIdentifier;

            // The map is told to update only when the zone changed and the map exists; isAdded()
            // is passed on as it is.
            if (mapController.isMapAvailable()) {
                mapController.updateMap(isAdded());
            }
        }
    }

    @Override
    public void updateProductIndicators() {
    }

    public void init() {
        // The layout must hold a WeatherMapboxFragment under this id. Otherwise mapFragment stays
        // null and the controller never gets a map.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.weather_mapbox_fragment);

        if (fragment instanceof WeatherMapboxFragment) {
            mapFragment = (WeatherMapboxFragment) fragment;
            // The map arrives asynchronously, which is why the other methods check isMapAvailable
            // first.
            mapFragment.getWeatherMapAsync(map -> mapController.initMap(map));
            updateProductIndicators();
        }
    }

    protected boolean isTablet(Context context) {
        // Large and extra-large screen layouts both count as tablets, since the size bits are
        // compared with >=.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Works only after onCreateView has set topView.
     */
    protected View findViewById(int id) {
        return topView.findViewById(id);
    }

    /**
     * While the SDK reports an auto-pan request, pans to the coordinate it holds and returns true.
     * Otherwise it leaves the camera alone and returns false.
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
