/*
 * Overview: adds location pins, a product legend and camera persistence to the shared map
 * fragment, and passes the pin controller's requests on to the map controller. Lifecycle methods
 * drive the flow. onCreate builds the pin and location controllers, onResume refreshes location
 * data, rebuilds pins, registers three manager listeners and recenters, and onPause unregisters
 * them and saves the camera to preferences. Centering has a fixed priority: pending alert
 * locations first, then BaronForecast.centerMapOnLocation, then the selected location. Each of
 * these is cleared once used, so it moves the camera only once. The centeredMapOnAlertLocations
 * flag stops a restored camera from overriding an alert pan until the next pause or view teardown.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapFragment;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBar;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarModel;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManagerListener;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.sybemex.forecastsdk.ui.maps.pins.MarkerFactory;
import com.sybemex.forecastsdk.ui.maps.pins.PinController;
import com.sybemex.forecastsdk.ui.maps.pins.PinControllerDelegate;
import com.sybemex.forecastsdk.ui.maps.pins.PinFactory;
import com.sybemex.forecastsdk.ui.maps.pins.PlacePin;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.MarkerFactoryInterface;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.PinFactoryInterface;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AdvancedMapFragment extends SimpleMapFragment implements PinControllerDelegate {
    /**
     * The same tag is also written as a literal in the Logger calls in centerMapOnCurrentLocation
     * and onPause.
     */
    private static final String TAG = "BaronWx:Map";
    /**
     * Created lazily by its getter and then reused, so the object removed in onPause is the same
     * one added in onResume.
     */
    private BSFavLocManagerListener locManagerListener;
    private BSDeviceManagerListener deviceManagerListener;
    private BSActiveLocationManagerListener activeListener;

    /**
     * Picks one target in priority order and pans to it at zoom 13 on the tablet fragment or 9
     * otherwise. Alert locations are framed by the center of their bounding box. A pending
     * centerMapOnLocation or the selected location is used only if its pin has a marker and is not
     * at exactly (0,0). Nothing happens while the map is unavailable, and pending targets stay set
     * until a later call.
     */
    private void centerMapOnSelectedLocation(boolean withHighlight) {
        if(!mapController.isMapAvailable()) return;

        BSMapLocation activeSelected = mapLocationController.getSelectedLocation();
        // Several alert points are reduced to one center. For example, points (30,-90) and
        // (40,-100) give bounds whose center is about (35,-95).
        if( BaronForecast.getInstance().getAlertLocations() != null
                && BaronForecast.getInstance().getAlertLocations().length > 0) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (LatLng l : BaronForecast.getInstance().getAlertLocations()) builder.include(l);
            LatLngBounds latLngBounds = builder.build();

            mapController.panToLocation(
                    latLngBounds.getCenter().latitude,
                    latLngBounds.getCenter().longitude,
                    (this instanceof BSMapFragment_Tablet) ? 13f : 9f);
            // Set so that centerMapOnStoredPrefs, called later in onResume, does not move the
            // camera back to the saved position.
            centeredMapOnAlertLocations = true;
            BaronForecast.getInstance().clearAlertLocation();

        } else if(BaronForecast.getInstance().centerMapOnLocation != null){

            BaseLocationModel tempSelected = BaronForecast.getInstance().centerMapOnLocation;
            if(tempSelected == null || tempSelected.getUuid().length() == 0) return;

            PlacePin placePin = pinController.getPin(tempSelected.getUuid());
            if(placePin != null
                    && placePin.marker != null
                    && placePin.loc != null
                    && (placePin.loc.getLatitude() != 0.0
                    || placePin.loc.getLongitude() != 0.0)) {

                mapController.panToLocation(
                        placePin.loc.getLatitude(),
                        placePin.loc.getLongitude(),
                        (this instanceof BSMapFragment_Tablet) ? 13f : 9f);
                if(withHighlight) placePin.flashMarker();
            }

            // Cleared even when no usable pin was found, so a stale request cannot recenter the
            // map on a later resume.
            BaronForecast.getInstance().centerMapOnLocation = null;
        } else if(activeSelected != null) {

            BaseLocationModel tempSelected = activeSelected.location;
            if(tempSelected == null || tempSelected.getUuid().length() == 0) return;

            PlacePin placePin = pinController.getPin(tempSelected.getUuid());
            if(placePin != null
                    && placePin.marker != null
                    && placePin.loc != null
                    && (placePin.loc.getLatitude() != 0.0
                    || placePin.loc.getLongitude() != 0.0)) {

                mapController.panToLocation(
                        placePin.loc.getLatitude(),
                        placePin.loc.getLongitude(),
                        (this instanceof BSMapFragment_Tablet) ? 13f : 9f);
                if(withHighlight) placePin.flashMarker();
            }

            // Clearing the selection in the controller and also in the data source or the active
            // location manager keeps later onResume calls from panning back to it.
            mapLocationController.clearSelectedLocation();
            if (dataSource != null) dataSource.clearSelectedLocation();
            else BSActiveLocationManager.getInstance().clearSelected();
        }
    }

    /**
     * Restores the camera saved by onPause. If no latitude has ever been stored, it centers on the
     * current location instead. Coordinates are kept as integer millionths of a degree.
     */
    private void centerMapOnStoredPrefs() {
        if (!sharedPrefs.contains("latitude")) {
            centerMapOnCurrentLocation();
            return;
        }
        // After an alert pan the saved camera is ignored, so the alert area stays in view.
        if(centeredMapOnAlertLocations) return;

        int moveToLatE6 = sharedPrefs.getInt("latitude", 40000000);
        int moveToLonE6 = sharedPrefs.getInt("longitude", -95000000);
        float zoom = sharedPrefs.getFloat("zoom", 3);

        // For example, a stored 40123456 becomes 40.123456. The defaults 40000000 and -95000000
        // give 40.0 and -95.0 and are used only when a key is missing.
        double moveToLat =moveToLatE6 * 0.000001;
        double moveToLon = moveToLonE6 * 0.000001;

        if(mapController.isMapAvailable()) {
            mapController.getMap().moveCamera(new LatLng(moveToLat, moveToLon), zoom);
        }
    }

    /**
     * Only a deletion matters here. It reruns onResume so the controllers and pins are rebuilt
     * without the deleted place.
     */
    private BSFavLocManagerListener getLocManagerListener() {
        if(locManagerListener == null) {
            locManagerListener = new BSFavLocManagerListener() {

                @Override public void locationDeleted(String locationId) {
                    AdvancedMapFragment.this.onResume();
                }

                public void locationsLoaded(BSLocationModel location) { }
                @Override public void currentLocationAdded() { }
                @Override public void locationAdded(BSLocationModel location) { }
                @Override public void locationsRearranged() { }
                @Override public void locationDisabled(BSLocationModel location) { }
                @Override public void locationEnabled(BSLocationModel location) { }
                @Override public void alertTappedForLocation(BSLocationModel location) { }
            };
        }
        return this.locManagerListener;
    }

    /**
     * Places the current-location pin when there is none yet, or when the reported accuracy value
     * is above 500. For example, accuracy 800 re-places it and accuracy 50 with a pin already
     * shown does nothing. Pins are placed only if the map settings allow them.
     */
    private BSDeviceManagerListener getDeviceManagerListener() {
        if(deviceManagerListener == null) {
            deviceManagerListener = new BSDeviceManagerListener() {

                @Override
                public void currentLocationGeocoded(BSDeviceLocationModel deviceLocationModel, double accuracy) {
                    if(!pinController.hasCurrentLocationPin() || accuracy > 500 ) {
                        if(mapController.shouldShowLocationPins()) {pinController.placeCurrentLocationPin();}
                    }
                }
            };
        }
        return this.deviceManagerListener;
    }

    /**
     * A change of active location re-runs checkPlaces to update the selected pin and the favorite
     * pins.
     */
    private BSActiveLocationManagerListener getActiveLocListener() {
        if(activeListener == null) {
            activeListener = new BSActiveLocationManagerListener() {

                @Override
                public void activeLocationChanged(BSLocationModel location) {
                    AdvancedMapFragment.this.checkPlaces();
                }

                @Override public void selectedLocationChanged(BSLocationModel location) { }
            };
        }
        return activeListener;
    }

    protected PinController pinController = null;
    protected BSMapLocationController mapLocationController = null;
    private final SimpleDateFormat shortFormat = new SimpleDateFormat("h:mm aa", Locale.US);

    //non simple UI
    protected LegendsBar mLegendsBar;
    protected LegendsBarModel mLegendBarModel;
    protected LegendsBarView legendsBarView;
    private Util.ProgressBarManager progressBar;

    protected SharedPreferences sharedPrefs;
    private int numberOfSavedLocations;
    /**
     * Read and reset in onResume, which then selects either the active-location pin or the
     * current-location pin with its info window.
     */
    private boolean showInfoWindowOnResume = false;
    /**
     * Reset in onPause and onDestroyView so that alert centering suppresses restored prefs only
     * within one visible session.
     */
    private boolean centeredMapOnAlertLocations = false;


    @Override
    public BSMapLocation getActiveLocation() {
        return mapLocationController.getActiveLocation();
    }
    PlacePin getPinForMarker(Marker marker) {
        return pinController.getPin(marker);
    }

    /**
     * Builds the popup for a tapped pin. Its rows are a "More Conditions" row for saved places, or
     * a "Save location" row for temporary pins. The save row appears only while fewer than 16
     * locations are listed, so with 16 saved places a temporary pin gets no save option. One alert
     * row is added per alert type, and the current weather text becomes the subtitle.
     */
    @Override
    public void showLocationConditionsDialog(PlacePin pin){
        String title = pin.loc.getNickName();
        String subtitle = null;

        ArrayList<LocationConditionsDialog.Entry> entries = new ArrayList<>();
        List<BSLocationModel> mOrderedLocations;
        // The location count comes from the data source when one is set. Otherwise it is the
        // favorites plus the device location, if that is valid and enabled by the user.
        if(dataSource != null) {
            mOrderedLocations = dataSource.getOrderedLocationList(true);
        } else {
            BSFavLocManager favLocManager = BSFavLocManager.getInstance();
            mOrderedLocations = favLocManager.getLocations();

            BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
            if(deviceLocation != null) mOrderedLocations.add(deviceLocation);
        }

        // Setup for shareable location. If pin uuid contains "tempDevice" the user hasn't saved this location already
        if (!pin.loc.getUuid().contains(PinController.TEMPORARY_LOCATION_PIN_ID)) {
            entries.add(new LocationConditionsDialog.LocationDetailsEntry(
                    "More Conditions",
                    pin.loc.getUuid(),
                    pin.loc.getNickName(),
                    pin.loc.getLatitude(),
                    pin.loc.getLongitude(),
                    1
            ));
        }
        if (pin.loc.getUuid().contains(PinController.TEMPORARY_LOCATION_PIN_ID) && mOrderedLocations.size() < 16) {
            entries.add(new LocationConditionsDialog.LocationDetailsEntry(
                    "Save location",
                    pin.loc.getUuid(),
                    pin.loc.getNickName(),
                    pin.loc.getLatitude(),
                    pin.loc.getLongitude(),
                    0
            ));
        }

        // Sets the shared calendar to the pin's time zone, so alert end times below are formatted
        // in the place's local time.
        SimpleMapFragment.updateTimeZone(cachedCalendar, pin.loc.getTimezone(), cachedTimeZone);

        // adding in warnings
        if (pin.loc.getAlerts() != null) {
            // Only the first alert of each type gets a row. For example, two alerts of the same
            // type followed by one of another type give two rows.
            HashSet<String> addedAlerts = new HashSet<>();
            for(Alert alert : pin.loc.getAlerts()) {
                if(!addedAlerts.contains(alert.type)) {
                    String alertSubtitle = null;
                    if(alert.validEnd != null){
                        Date date = new Date();
                        // validEnd is read as a UTC timestamp in the form
                        // year-month-dayThour:minute:secondZ. If parsing fails, the calendar keeps
                        // whatever time it last held.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {
                            date = dateFormat.parse(alert.validEnd);
                            cachedCalendar.setTime(date);
                        } catch (ParseException e) { }
                        alertSubtitle = String.format("Until %1$s %2$s", MapUtils.dateStr(cachedCalendar), MapUtils.timeStr(cachedCalendar, true,true));
                    }
                    entries.add(new LocationConditionsDialog.AlertEntry(alert.type, alertSubtitle, alert.text));
                    addedAlerts.add(alert.type);
                }
            }
        }

        // adding in weather description
        if (pin.loc.getCondition() != null && pin.loc.getCondition().weatherCodeText != null) {
            String weatherDesc = pin.loc.getCondition().weatherCodeText;
            subtitle = "Current weather: " + weatherDesc;
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        LocationConditionsDialog dialog = LocationConditionsDialog.newInstance(title, subtitle, entries);
        // When the dialog reports a state change, such as a saved place, location data is reloaded
        // from the same source onResume uses and the pins are recomputed.
        dialog.addStateListener(() -> {
            if(dataSource != null)mapLocationController.refreshForDataSource(dataSource);
            else mapLocationController.refreshWithoutDataSource();
            checkPlaces();
        });
        dialog.show(fm, "fragment_location_conditions_popup");
    }

    /**
     * Only whether the legend length is zero matters. Any nonzero length switches to the larger
     * bottom padding.
     */
    protected void setLegendImage(int legendLength) {
        adjustZoomControlsToLegend(legendLength != 0);
    }

    public boolean isLegendsBarVisible() {
        if(legendsBarView == null) return false;
        return legendsBarView.getVisibility() == View.VISIBLE;
    }
    public void hideLegendsBar() {
        if (legendsBarView == null) return;
        legendsBarView.setVisibility(View.INVISIBLE);
        mapController.hideLegend();
    }
    /**
     * The view is made visible only if it is hidden and the map settings want a legend. The map
     * controller is told to show its legend in either case.
     */
    public void showLegendsBar() {
        if (legendsBarView == null) return;
        if (!isLegendsBarVisible() && mapController.shouldShowLegend()) {
            legendsBarView.setVisibility(View.VISIBLE);
        }
        mapController.showLegend();
    }

    @Override
    public void centerMapLocation(double latitude, double longitude) {
        // Uses a fixed zoom of 4 when the caller gives none.
        mapController.panToLocation(latitude, longitude, 4);
    }
    @Override
    public void centerMapLocation(double latitude, double longitude, float zoom) {
        mapController.panToLocation(latitude, longitude, zoom);
    }
    @Override
    public void centerMapOnCurrentLocation() {
        FragmentActivity activity = getActivity();
        Logger.dLog("BaronWx:Map", "Attempting center map on current location", getContext());
        if(activity == null) return;

        BSMapLocation mapLoc = mapLocationController.getCurrentLocation();
        BSLocationModel currLocation = mapLoc != null ? mapLoc.location : null;
        if(currLocation == null) {
            BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(true, false, true);
            currLocation = deviceLocation;
            if(deviceLocation != null && !deviceLocation.getUserEnabled()) {
                currLocation = null;
            }
        }
        if(mapController.isMapAvailable() && currLocation != null) {
            if(currLocation.hasValidCoordinates()) {
                // Same zoom rule as centerMapOnSelectedLocation: 13 on the tablet fragment, 9
                // elsewhere.
                float zoom = (this instanceof BSMapFragment_Tablet) ? 13f : 9f;
                mapController.panToLocation(currLocation.getLatitude(), currLocation.getLongitude(), zoom);
            } else {
                mapController.panToLocation(39.82, -98.57, 3f); //center the US
            }
        }
    }
    @Override
    public void centerMapOnPin(PlacePin pin) {
        mapController.panToLocation(pin.loc.getLatitude(), pin.loc.getLongitude(), 4);
    }
    @Override
    public void centerMapOnSavedData() {
        mapController.centerMapOnSettings();
    }

    /**
     * The tab index is added to the map controller's settings bundle, which is then sent as the
     * "args" extra.
     */
    protected void showMapLayersActivity(int requestedTab) {
        Bundle args = mapController.buildBundleForMapLayersActivity();
        args.putInt("requestedTab", requestedTab);
        showMapLayersActivity(args);
    }
    protected void showMapLayersActivity(Bundle args) {
        Intent layersIntent = new Intent(getActivity(), MapLayerSelectionV2.class);
        layersIntent.putExtra("args", args);
        // onActivityResult handles the result under code 101 by applying the returned settings.
        startActivityForResult(layersIntent, 101); // map layers request
    }

    protected void showPlacesChooser() {
        Intent locsIntent = new Intent(getActivity(), BSLocationsActivity.class);
        // Code 102 makes onActivityResult select the chosen place's pin and center on it.
        startActivityForResult(locsIntent, 102); // places request
    }

    /**
     * Does nothing when no bottom padding is configured. Otherwise the bottom padding is
     * mapPaddingWithLegend while a legend shows and mapPaddingBottom when it does not, and the top
     * padding is kept.
     */
    private void adjustZoomControlsToLegend(boolean showingLegend) {
        if (mapPaddingBottom == 0) return;

        this.extraPadding = showingLegend;

        int bottomPadding = this.extraPadding ? mapPaddingWithLegend : mapPaddingBottom;

        mapController.setMapPadding(0, mapPaddingTop, 0, bottomPadding);
    }


    @Override
    protected boolean isSimple() { return false; }
    protected boolean isLapsing() { return false; }
    @Override
    public boolean isMapLapsing() {
        return isLapsing();
    }
    @Override
    public boolean shouldUseLongPressQuery() {
        return mapController.shouldUseLongPressQuery();
    }
    @Override
    public boolean shouldUseViewCentering() {
        return mapController.shouldUseViewCentering();
    }

    // Abstracts
    protected abstract void updateLocationName();
    protected abstract void setProductText(String productDisplayName, int numPastFrames, int numFutureFrames);
    protected abstract void setSecondaryProductText(String productDisplayName);


    /**
     * After the base setup, the zoom controls start at the no-legend padding if the child weather
     * map fragment is present. The camera is then restored from preferences.
     */
    @Override
    public void init() {
        super.init();
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.weather_map_fragment);
        if(fragment instanceof WeatherMapFragment) {
            updateLocationName();
            adjustZoomControlsToLegend(false);  // Adjust map zoom control position to account for legend
        }

        centerMapOnStoredPrefs();
    }

    /**
     * Existing legends are removed first, so at most one legend is shown. Products in the excluded
     * list, or no displayed product at all, hide the bar instead of adding a legend.
     */
    protected void loadLegend(String productCode) {
        mLegendsBar.removeLegends();
        if (mapController.shouldShowLegend()) {
            showLegendsBar();
            MapProductEntry entry = mapController.getDisplayedProduct();
            List<String> excludedProducts = Arrays.asList("alert-all", "alert-marine",
                    "alert-poly", "alert-all-poly", "SA3-0x0301-0",
                    "C09-0x0316-0", "C39-0x0304-0");

            if (entry != null && !excludedProducts.contains(entry.code)) {
                mLegendsBar.addLegend(entry.displayName, entry.code, entry.config);
            } else {
                hideLegendsBar();
            }
        } else {
            hideLegendsBar();
        }
    }

    @Override
    public void legendLoaded() {
        super.legendLoaded();
    }
    /**
     * The pins layer must be set up before pins are rebuilt on it. Centering runs last so it can
     * find the rebuilt pins.
     */
    @Override
    public void mapLoaded() {
        pinController.setupPinsLayer(this);
        if (mapController.shouldShowLocationPins()) {
            pinController.rebuildPins();
        }
        updateProductIndicators();
        centerMapOnSelectedLocation(true);
    }
    /**
     * Marks the selected location's pin first. A pending alert then either adds one temporary
     * marker per alert point, or adds one marker at the alert coordinates and pans there. In both
     * cases the alert is cleared, so it is shown once. Favorite pins are then rebuilt and removed
     * again if the settings hide pins.
     */
    @Override
    protected void checkPlaces() {
        BSMapLocation activeSelected = mapLocationController.getSelectedLocation();
        if(activeSelected != null && activeSelected.location != null) {
            pinController.setSelectedLocationPin(activeSelected.location.getUuid());
        }
        if(BaronForecast.getInstance().isAlertLocationSet() && mapController.isMapAvailable()) {
            if(BaronForecast.getInstance().getAlertLocations() != null) {
                pinController.updateTemporaryMarkers(
                        BaronForecast.getInstance().getAlertLocations(),
                        "Alerted location", true, false);
                BaronForecast.getInstance().clearAlertLocation();
            } else {
                LatLng lastTouchPoint = new LatLng(
                        BaronForecast.getInstance().getAlertLat(), BaronForecast.getInstance().getAlertLon());
                pinController.updateTemporaryMarker(lastTouchPoint, "Alerted location", false, false);
                mapController.panToLocation(
                        BaronForecast.getInstance().getAlertLat(),
                        BaronForecast.getInstance().getAlertLon());
                BaronForecast.getInstance().clearAlertLocation();
            }
        }

        if(mapController.isMapAvailable()) {
            pinController.rebuildFavoritePlacePins();
            if(!mapController.shouldShowLocationPins()) pinController.removeAllPins();
            checkMapAutoPan();
        }
    }
    @Override
    public void mapUpdated() { }


    /**
     * The legend and the product text are refreshed only when a product is displayed. The frame
     * counts shown come from that product entry.
     */
    @Override
    public void updateProductIndicators() {
        super.updateProductIndicators();

        MapProductEntry entry = mapController.getDisplayedProduct();
        if(entry != null) {
            loadLegend(entry.code);
            setProductText(entry.displayName, entry.pastFrames, entry.futureFrames);
        }
    }
    public void updateProgressBar() {
        progressBar.setVisible(this, false);
    }

    //data methods
    @Override
    public List<BSMapLocation> getLocationList() { return mapLocationController.getLocations(true); }
    @Override
    public BSMapLocation getLocationForID(String locID) {
        return mapLocationController.getFavoriteLocationForID(locID);
    }
    @Override
    public BSMapLocation getDeviceLocation() { return mapLocationController.getCurrentLocation(); }
    @Override
    public boolean isMapLoaded() {
        return mapController.isMapAvailable();
    }
    @Override
    public WeatherMap getMap() { return mapController.map; }

    //factory methods
    @Override
    public PinFactoryInterface getPinFactory() { return new PinFactory(); }
    @Override
    public MarkerFactoryInterface getMarkerFactory() { return new MarkerFactory(); }

    /**
     * The pin controller reports back to this fragment as its delegate. The preferences opened
     * here are read by centerMapOnStoredPrefs and written by onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinController = new PinController(getContext());
        pinController.delegate = this;

        //init variables
        progressBar = new Util.ProgressBarManager();
        mapLocationController = new BSMapLocationController();

        //non UI
        sharedPrefs = getActivity().getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        centeredMapOnAlertLocations = false;   // Reset flag
    }

    @Override
    public void onPause() {
        super.onPause();

        // The getters return the cached listener objects, so these removals match the
        // registrations made in onResume.
        BSFavLocManager.getInstance().removeLocationChangeListener(getLocManagerListener());
        BSDeviceManager.getInstance().removeDeviceChangeListener(getDeviceManagerListener());
        BSActiveLocationManager.getInstance().removeLocationChangeListener(getActiveLocListener());

        //SHARED PREFS
        if(mapController.getMap() != null) {
            CameraPosition position = mapController.getMap().getCameraPosition();
            if(position != null && position.target != null) {
                Logger.iLog("BaronWx:Map",
                        String.format(Locale.US, "Camera position %1$.6f %2$.6f (%3$.1f)",
                                position.target.latitude,
                                position.target.longitude,
                                position.zoom),
                        getContext());
                SharedPreferences.Editor edit = sharedPrefs.edit();
                // Coordinates are stored as integer millionths of a degree, and the cast truncates
                // toward zero. For example, -95.1234567 is stored as -95123456.
                edit.putInt("latitude", (int)(position.target.latitude * 1e6));
                edit.putInt("longitude", (int)(position.target.longitude * 1e6));
                edit.putFloat("zoom", position.zoom);
                edit.apply();
            }
        }
        pinController.updateInfoWindowState();
        progressBar.deactivate(this);

        // Alert state is reset on pause, so a later resume restores the saved camera and starts
        // with no pending alert points.
        centeredMapOnAlertLocations = false;
        BaronForecast.getInstance().clearAlertLocations();
    }
    /**
     * Location data is refreshed before pins are rebuilt so that the pins reflect current places.
     * Stored prefs are restored before centerMapOnSelectedLocation, so a pending or selected
     * target wins over the saved camera.
     */
    @Override
    public void onResume() {
        super.onResume();

        //init location data sources
        if(dataSource != null) {
            mapLocationController.refreshForDataSource(dataSource);
        } else {
            mapLocationController.refreshWithoutDataSource();
        }

        // Pins and the camera are touched only once the weather map has loaded. Before that,
        // mapLoaded does the pin setup and centering.
        if(mapController.weatherMapLoaded) {
            if(mapController.shouldShowLocationPins()) {
                pinController.rebuildPins(false);
                pinController.showLastSelectedPinInfoWindow();
            }
            else {
                pinController.removeAllPins();
            }
            centerMapOnStoredPrefs();
        }

        BSFavLocManager.getInstance().addLocationChangeListener(getLocManagerListener());
        BSDeviceManager.getInstance().addDeviceChangeListener(getDeviceManagerListener());
        BSActiveLocationManager.getInstance().addLocationChangeListener(getActiveLocListener());

        updateProgressBar();
        progressBar.activate(this);

        if(showInfoWindowOnResume) {
            if(mapLocationController.hasActiveLocation()) pinController.selectActiveLocationPin(true);
            else pinController.selectCurrentLocationPin(true);
            showInfoWindowOnResume = false;
        }

        centerMapOnSelectedLocation(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request codes match those sent by showMapLayersActivity (101) and showPlacesChooser
        // (102).
        if(requestCode == 101 && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            mapController.updateSettingsWithIntent(data);
        } else if(requestCode == 102 && resultCode == AppCompatActivity.RESULT_OK) {
            BaseLocationModel newLoc = null;
            if(dataSource != null) newLoc = dataSource.getSelectedLocation();
            else newLoc = BSActiveLocationManager.getInstance().getSelectedLocation();
            // The chosen place's pin is marked as selected before the rebuild, so the rebuilt pins
            // show the selection and centering can find its pin.
            if(newLoc != null) pinController.setSelectedLocationID(newLoc.getUuid());

            if(mapController.shouldShowLocationPins()) pinController.rebuildPins(true);
            centerMapOnSelectedLocation(true);
        }
    }

    protected void toggleLapse() {
        // Info windows are hidden only when the map controller reports true from toggling the
        // lapse.
        if(mapController.toggleLapse()) pinController.hideAllInfoWindows();
    }
}
