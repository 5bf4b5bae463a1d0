/*
 * Builds on SimpleMapboxFragment to add location pins, a legend bar and rules for where the camera
 * goes. onCreate creates the pin controller, the map location controller and the
 * "MapsConfiguration" preferences that the other methods share. onResume reloads the locations,
 * rebuilds the pins once the weather map has loaded, registers the manager listeners and
 * re-centers the map. onPause removes those listeners, saves the camera as integer microdegrees
 * plus zoom, and drops any pending alert locations. mapLoaded sets up the pin layer and legend for
 * a freshly loaded map. Subclasses supply the location name and the product captions.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Mapbox.MbUtil;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.bradanor.velocityweather.Mapbox.WeatherMapboxFragment;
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
import com.sybemex.forecastsdk.ui.maps.mapboxpins.MapboxPinController;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.PinControllerDelegate;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.PinFactory;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.PlacePin;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.interfaces.PinFactoryInterface;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the pin controller's delegate. Subclasses must implement updateLocationName,
 * setProductText and setSecondaryProductText, and may override isLapsing.
 */
public abstract class AdvancedMapboxFragment extends SimpleMapboxFragment implements PinControllerDelegate {

    private static final String TAG = "BaronWx:Mapbox";
    /**
     * Created in onCreate and destroyed in onDestroyView, so it is null before onCreate.
     */
    protected MapboxPinController pinController = null;
    protected BSMapLocationController mapLocationController = null;
    /**
     * Holds the last camera target as int microdegrees under "latitude" and "longitude", and a
     * float "zoom". onPause writes these values and centerMapOnStoredPrefs reads them.
     */
    protected SharedPreferences sharedPrefs;
    protected LegendsBarModel mLegendBarModel;
    protected LegendsBarView legendsBarView;
    /**
     * Not assigned here, yet loadLegend calls it without a null check, so it must be set before
     * updateProductIndicators runs.
     */
    protected LegendsBar mLegendsBar;

    /**
     * Tracking state for use on resume
     */
    private boolean showInfoWindowOnResume = false;
    /**
     * Set once the map has been centered on alert locations, so that centerMapOnStoredPrefs does
     * not move the camera back to the saved position. Reset in onPause and onDestroyView.
     */
    private boolean centeredMapOnAlertLocations = false;
    private int numberOfSavedLocations;

    private final SimpleDateFormat shortFormat = new SimpleDateFormat("h:mm aa", Locale.US);
    /**
     * The listeners are created lazily and kept, so the instance removed in onPause is the same
     * object that onResume added.
     */
    private BSActiveLocationManagerListener activeListener;
    private BSDeviceManagerListener deviceManagerListener;
    private BSFavLocManagerListener locManagerListener;
    private Util.ProgressBarManager progressBar;

    /**
     * Only applies when a bottom padding is configured. It then picks mapPaddingWithLegend when
     * the legend needs room, or mapPaddingBottom otherwise, and keeps the top padding. For
     * example, with mapPaddingBottom 40 and needLegendPadding true, the bottom padding becomes
     * mapPaddingWithLegend.
     */
    private void adjustZoomControlsToLegend(boolean needLegendPadding) {
        if (mapPaddingBottom != 0) {
            extraPadding = needLegendPadding;
            int newPadding = extraPadding ? mapPaddingWithLegend : mapPaddingBottom;
            mapController.setMapPadding(0, mapPaddingTop, 0, newPadding);
        }
    }

    /**
     * Chooses one target, in priority order: pending alert locations, then a location requested
     * through BaronForecast.centerMapOnLocation, then the selected location. Each source is
     * cleared after use, so the same pan does not repeat on the next resume.
     */
    private void centerMapOnSelectedLocation(boolean filteredByAlerts) {
        if (!(mapController.isMapAvailable())) {
            return;
        }
        BSMapLocation activeLoc = mapLocationController.getSelectedLocation();
        if (BaronForecast.getInstance().getAlertLocations() != null && BaronForecast.getInstance().getAlertLocations().length > 0) {
            // With several alert points, the camera goes to the center of their bounding box at
            // zoom 9. With exactly one point, it pans straight to it.
            if (BaronForecast.getInstance().getAlertLocations().length > 1) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng pt : BaronForecast.getInstance().getAlertLocations()) {
                    builder.include(MbUtil.fromGm(pt));
                }
                LatLngBounds bounds = builder.build();
                mapController.panToLocation(bounds.getCenter().getLatitude(), bounds.getCenter().getLongitude(), 9.0f);
            } else {
                mapController.panToLocation(BaronForecast.getInstance().getAlertLocations()[0].latitude, BaronForecast.getInstance().getAlertLocations()[0].longitude, 9.0f);
            }
            centeredMapOnAlertLocations = true;
            // Clearing the alert here stops a later resume from centering on it again. The flag
            // set just above also keeps the saved camera from overriding this pan.
            BaronForecast.getInstance().clearAlertLocation();
        } else if (BaronForecast.getInstance().centerMapOnLocation != null) {
            BaseLocationModel loc = BaronForecast.getInstance().centerMapOnLocation;
            if (loc == null || loc.getUuid().length() == 0)
                return;
            // Pans only when the pin exists, has a marker and has coordinates. Otherwise the
            // request is still consumed below without moving the camera.
            PlacePin pin = pinController.getPin(loc.getUuid());
            if (pin != null) {
                if (pin.marker != null) {
                    Location coords = pin.loc;
                    if (coords != null) {
                        // A point at exactly 0,0 is treated as having no coordinates and is
                        // skipped.
                        if (coords.getLatitude() != 0 || coords.getLongitude() != 0)
                            mapController.panToLocation(coords.getLatitude(), coords.getLongitude(), 9.0f);
                    }
                }
            }
            BaronForecast.getInstance().centerMapOnLocation = null;
        } else {
            if (activeLoc != null) {
                BSLocationModel loc = activeLoc.location;
                if (loc != null && loc.getUuid().length() != 0) {
                    // The device location's pin is stored under the key "device" rather than its
                    // uuid.
                    PlacePin pin = loc.isDeviceLocation() ? pinController.getPin("device") : pinController.getPin(loc.getUuid());
                    if (pin != null) {
                        if (pin.marker != null) {
                            Location coords = pin.loc;
                            if (coords != null) {
                                if (coords.getLatitude() != 0 || coords.getLongitude() != 0)
                                    mapController.panToLocation(coords.getLatitude(), coords.getLongitude(), 9.0f);
                            }
                        }
                    }
                    // The selection is consumed once the map is centered on it. It is cleared in
                    // the data source when one is set, and in the shared active location manager
                    // otherwise.
                    mapLocationController.clearSelectedLocation();
                    if (dataSource != null)
                        dataSource.clearSelectedLocation();
                    else
                        BSActiveLocationManager.getInstance().clearSelected();
                }
            }
        }
    }

    /**
     * Restores the camera saved in onPause, unless this session already centered on alert
     * locations. With no saved position, it falls back to the current location.
     */
    private void centerMapOnStoredPrefs() {
        if (sharedPrefs.contains("latitude")) {
            if(centeredMapOnAlertLocations)
                return;
            // The saved values are ints scaled by one million. A stored 35123456 gives 35.123456,
            // and the defaults give 40.0 and -95.0.
            final double lat = sharedPrefs.getInt("latitude", 40000000) * 0.000001;
            final double lng = sharedPrefs.getInt("longitude", -95000000) * 0.000001;
            final float zoom = sharedPrefs.getFloat("zoom", 3.0f);
            if (mapController.isMapAvailable())
                mapController.getMap().moveCamera(new com.mapbox.mapboxsdk.geometry.LatLng(lat, lng), zoom);
        } else {
            centerMapOnCurrentLocation();
        }
    }

    private BSActiveLocationManagerListener getActiveLocListener() {
        if (activeListener == null) {
            activeListener = new BSActiveLocationManagerListener() {
                // A change of the active location reruns checkPlaces, which re-highlights and
                // rebuilds the pins.
                public void activeLocationChanged(BSLocationModel model) {
                    checkPlaces();
                }

                public void selectedLocationChanged(BSLocationModel model) {
                }
            };
        }
        return activeListener;
    }

    private BSDeviceManagerListener getDeviceManagerListener() {
        if (deviceManagerListener == null) {
            deviceManagerListener = new BSDeviceManagerListener() {
                public void currentLocationGeocoded(BSDeviceLocationModel deviceLocation, double movedDistance) {
                    // Places the current location pin when none exists yet or when the reported
                    // movedDistance exceeds 500, and only while location pins are shown.
                    if (!pinController.hasCurrentLocationPin() || movedDistance > 500) {
                        if (mapController.shouldShowLocationPins()) {
                            pinController.placeCurrentLocationPin();
                        }
                    }
                }
            };
        }
        return deviceManagerListener;
    }

    private BSFavLocManagerListener getLocManagerListener() {
        if (locManagerListener == null) {
            locManagerListener = new BSFavLocManagerListener() {
                public void alertTappedForLocation(BSLocationModel model) {
                }

                public void currentLocationAdded() {
                }

                public void locationAdded(BSLocationModel model) {
                }

                public void locationDeleted(String locId) {
                    // Deleting a location reruns the whole resume sequence, which refreshes the
                    // location list and rebuilds the pins.
                    onResume();
                }

                public void locationDisabled(BSLocationModel model) {
                }

                public void locationEnabled(BSLocationModel model) {
                }

                public void locationsLoaded(BSLocationModel model) {
                }

                public void locationsRearranged() {
                }
            };
        }
        return locManagerListener;
    }

    /**
     * Always false here. isMapLapsing reports whatever a subclass returns.
     */
    protected boolean isLapsing() {
        return false;
    }

    public void centerMapLocation(double lat, double lng) {
        // Uses a fixed zoom of 4.
        mapController.panToLocation(lat, lng, 4.0f);
    }

    public void centerMapLocation(double lat, double lng, float zoom) {
        mapController.panToLocation(lat, lng, zoom);
    }

    /**
     * Prefers the controller's current location. If there is none, it uses the device manager's
     * location, but only when the user has enabled it. It does nothing when the activity, the map
     * or a location is missing.
     */
    public void centerMapOnCurrentLocation() {
        FragmentActivity activity = getActivity();
        Logger.dLog(TAG, "Attempting center map on current location", getContext());
        if (activity != null) {
            BSLocationModel loc = null;
            BSMapLocation mapLoc = mapLocationController.getCurrentLocation();
            if (mapLoc != null)
                loc = mapLoc.location;

            if (loc == null) {
                BSDeviceLocationModel deviceLoc = BSDeviceManager.getInstance().getDeviceLocation(true, false, true);
                loc = deviceLoc;
                if (deviceLoc != null && !deviceLoc.getUserEnabled()) {
                    loc = null;
                }
            }

            if ((mapController.isMapAvailable()) && loc != null) {
                // With invalid coordinates it still pans, to a fixed fallback point at zoom 3,
                // instead of to the location.
                if (loc.hasValidCoordinates())
                    mapController.panToLocation(loc.getLatitude(), loc.getLongitude(), 9.0f);
                else
                    mapController.panToLocation(39.82, -98.57, 3.0f);
            }
        }
    }

    public void centerMapOnPin(PlacePin pin) {
        // Expects pin.loc to be non-null and always uses zoom 4.
        mapController.panToLocation(pin.loc.getLatitude(), pin.loc.getLongitude(), 4.0f);
    }

    public void centerMapOnSavedData() {
        mapController.centerMapOnSettings();
    }

    /**
     * First highlights the selected location's pin. It then shows any pending alert as temporary
     * markers and clears it. Finally it rebuilds the favorite pins, removes every pin when pins
     * are hidden, and checks auto-pan. The map-dependent steps are skipped until the map is
     * available.
     */
    protected void checkPlaces() {
        BSMapLocation activeLoc = mapLocationController.getSelectedLocation();
        if (activeLoc != null) {
            BaseLocationModel loc = activeLoc.location;
            if (loc != null)
                pinController.setSelectedLocationPin(loc.getUuid());
        }

        if (BaronForecast.getInstance().isAlertLocationSet() && mapController.isMapAvailable()) {
            if (BaronForecast.getInstance().getAlertLocations() != null) {
                // An array of alert points becomes a set of temporary markers without panning. A
                // single alert latitude and longitude becomes one marker and is panned to.
                pinController.updateTemporaryMarkers(BaronForecast.getInstance().getAlertLocations(), "Alerted location", true, false);
                BaronForecast.getInstance().clearAlertLocation();
            } else {
                com.mapbox.mapboxsdk.geometry.LatLng pt = new com.mapbox.mapboxsdk.geometry.LatLng(BaronForecast.getInstance().getAlertLat(), BaronForecast.getInstance().getAlertLon());
                pinController.updateTemporaryMarker(pt, "Alerted location", false, false);
                mapController.panToLocation(BaronForecast.getInstance().getAlertLat(), BaronForecast.getInstance().getAlertLon());
                BaronForecast.getInstance().clearAlertLocation();
            }
        }
        if (mapController.isMapAvailable()) {
            pinController.rebuildFavoritePlacePins();
            // The favorites are rebuilt before the pins-hidden check, so the hide setting wins and
            // the map ends up with no pins.
            if (!mapController.shouldShowLocationPins())
                pinController.removeAllPins();
            checkMapAutoPan();
        }
    }

    public BSMapLocation getActiveLocation() {
        return mapLocationController.getActiveLocation();
    }

    public BSMapLocation getDeviceLocation() {
        return mapLocationController.getCurrentLocation();
    }

    public BSMapLocation getLocationForID(String id) {
        return mapLocationController.getFavoriteLocationForID(id);
    }

    public List<BSMapLocation> getLocationList() {
        return mapLocationController.getLocations(true);
    }

    public WeatherMapbox getMap() {
        return mapController.map;
    }

    public PinFactoryInterface getPinFactory() {
        // Returns a new factory on each call.
        return new PinFactory();
    }

    public PlacePin getPinForMarker(Symbol marker) {
        return pinController.getPin(marker);
    }

    public void hideLegendsBar() {
        if (legendsBarView == null)
            return;

        // INVISIBLE hides the bar but keeps its layout space.
        legendsBarView.setVisibility(View.INVISIBLE);
        mapController.hideLegend();
    }

    /**
     * Runs the base setup first. The location name and the legend-free padding are applied only
     * when the child map fragment is a WeatherMapboxFragment, and the map is then re-centered from
     * the saved preferences.
     */
    public void init() {
        super.init();
        if (this.getChildFragmentManager().findFragmentById(R.id.weather_mapbox_fragment) instanceof WeatherMapboxFragment) {
            // Now initialize all user interface elements
            updateLocationName();
            adjustZoomControlsToLegend(false);
        }
        centerMapOnStoredPrefs();
    }

    public boolean isLegendsBarVisible() {
        if (legendsBarView == null)
            return false;

        return legendsBarView.getVisibility() == View.VISIBLE;
    }

    public boolean isMapLapsing() {
        return isLapsing();
    }

    public boolean isMapLoaded() {
        return mapController.isMapAvailable();
    }

    protected boolean isSimple() {
        return false;
    }

    public void legendLoaded() {
        super.legendLoaded();
    }

    /**
     * Clears the existing legends first, so at most one legend is shown. The bar is hidden when
     * legends are turned off, when no product is displayed, or when the product code is one of the
     * listed codes.
     */
    protected void loadLegend(String productCode) {
        mLegendsBar.removeLegends();

        if (mapController.shouldShowLegend()) {
            showLegendsBar();
            MapProductEntry map = mapController.getDisplayedProduct();
            final List<String> exemptProducts = java.util.Arrays.asList("alert-all", "alert-marine", "alert-poly",
                    "alert-all-poly", "SA3-0x0301-0", "C09-0x0316-0", "C39-0x0304-0");
            if (map != null && !exemptProducts.contains(map.code)) {
                mLegendsBar.addLegend(map.displayName, map.code, map.config);
            } else {
                hideLegendsBar();
            }
        } else {
            hideLegendsBar();
        }
    }

    /**
     * The pin layer must be set up before the pins are rebuilt. The legend and product text are
     * then loaded, and the map is centered on any pending or selected target.
     */
    public void mapLoaded() {
        pinController.setupPinsLayer(this);
        if (mapController.shouldShowLocationPins())
            pinController.rebuildPins();

        updateProductIndicators();
        centerMapOnSelectedLocation(true);
    }

    public void mapUpdated() {
    }

    protected abstract void updateLocationName();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 comes from showMapLayersActivity, and its result intent carries the new
        // map settings.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (null != data)
                mapController.updateSettingsWithIntent(data);
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            BaseLocationModel active = (dataSource != null) ? dataSource.getSelectedLocation() : BSActiveLocationManager.getInstance().getSelectedLocation();
            if (active != null) {
                pinController.setSelectedLocationID(active.getUuid());
            }
            if (mapController.shouldShowLocationPins()) {
                pinController.rebuildPins(true);
            }
            centerMapOnSelectedLocation(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinController = new MapboxPinController(getContext());
        pinController.delegate = this;
        progressBar = new Util.ProgressBarManager();
        mapLocationController = new BSMapLocationController();
        sharedPrefs = getActivity().getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets the alert-centering flag, releases the pins and clears all stored map locations, so
     * the next view starts empty.
     */
    public void onDestroyView() {
        super.onDestroyView();
        centeredMapOnAlertLocations = false;
        pinController.destroy();
        mapLocationController.clearAllLocations(true);
    }

    /**
     * Unregisters the listeners first, so no callback runs while paused. It then saves the camera,
     * records the info window state, stops the progress bar and drops the pending alert locations.
     */
    public void onPause() {
        super.onPause();
        BSFavLocManager.getInstance().removeLocationChangeListener(getLocManagerListener());
        BSDeviceManager.getInstance().removeDeviceChangeListener(getDeviceManagerListener());
        BSActiveLocationManager.getInstance().removeLocationChangeListener(getActiveLocListener());
        if (mapController.getMap() != null) {
            CameraPosition position = mapController.getMap().getCameraPosition();
            if (position != null) {
                if (position.target != null) {
                    Logger.iLog("BaronWx:Mapbox", String.format(Locale.US, "Camera position %1$.6f %2$.6f (%3$.1f)",
                            position.target.getLatitude(), position.target.getLongitude(), position.zoom), getContext());
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Coordinates are scaled by one million and truncated to int, so 38.8977
                    // becomes 38897700. Longitudes up to ±180 fit well inside the int range.
                    editor.putInt("latitude", (int) (position.target.getLatitude() * 1000000));
                    editor.putInt("longitude", (int) (position.target.getLongitude() * 1000000));
                    editor.putFloat("zoom", (float) position.zoom);
                    editor.apply();
                }
            }
        }
        pinController.updateInfoWindowState();
        progressBar.deactivate(this);
        centeredMapOnAlertLocations = false;
        BaronForecast.getInstance().clearAlertLocations();
    }

    /**
     * Reloads the locations before rebuilding the pins, so the pins match the current data. Pins
     * are rebuilt here only if the weather map has already loaded; otherwise mapLoaded does it.
     */
    public void onResume() {
        super.onResume();
        if (dataSource != null) {
            mapLocationController.refreshForDataSource(dataSource);
        } else {
            mapLocationController.refreshWithoutDataSource();
        }
        if (mapController.weatherMapLoaded) {
            if (mapController.shouldShowLocationPins()) {
                pinController.rebuildPins(false);
                pinController.showLastSelectedPinInfoWindow();
            } else {
                pinController.removeAllPins();
            }
            centerMapOnStoredPrefs();
        }
        BSFavLocManager.getInstance().addLocationChangeListener(getLocManagerListener());
        BSDeviceManager.getInstance().addDeviceChangeListener(getDeviceManagerListener());
        BSActiveLocationManager.getInstance().addLocationChangeListener(getActiveLocListener());
        updateProgressBar();
        progressBar.activate(this);
        // When the flag is set, it opens the active location's pin, or the current location's pin
        // if there is no active location. It then clears the flag, so this happens only once.
        if (showInfoWindowOnResume) {
            if (mapLocationController.hasActiveLocation()) {
                pinController.selectActiveLocationPin(true);
            } else {
                pinController.selectCurrentLocationPin(true);
            }
            showInfoWindowOnResume = false;
        }
        // Runs after the saved camera is restored, so an alert, a requested location or the
        // selected location overrides the restored position.
        centerMapOnSelectedLocation(true);
    }

    protected void setLegendImage(int imageHeight) {
        // Any nonzero image height counts as a maximized legend, which needs the extra bottom
        // padding.
        boolean maximizedLegend = imageHeight != 0;
        adjustZoomControlsToLegend(maximizedLegend);
    }

    public boolean shouldUseLongPressQuery() {
        return mapController.shouldUseLongPressQuery();
    }

    public boolean shouldUseViewCentering() {
        return mapController.shouldUseViewCentering();
    }

    /**
     * Makes the bar visible only if it is hidden and legends are turned on, but always tells the
     * map controller to show its legend.
     */
    public void showLegendsBar() {
        if (legendsBarView == null)
            return;

        if (!isLegendsBarVisible() && mapController.shouldShowLegend()) {
            legendsBarView.setVisibility(View.VISIBLE);
        }
        mapController.showLegend();
    }

    /**
     * The dialog offers "More Conditions" for a saved pin. For a temporary pin it offers "Save
     * location", but only while fewer than 16 locations exist; without a data source, the enabled
     * device location counts toward that limit. It also shows one entry per alert type and the
     * current weather text. When the dialog's state changes, the locations are refreshed and the
     * pins rebuilt.
     */
    public void showLocationConditionsDialog(final PlacePin pin) {
        String location = pin.loc.getNickName();
        String condition = null;
        ArrayList<LocationConditionsDialog.Entry> entries = new ArrayList<>();
        List<BSLocationModel> models = dataSource != null ? dataSource.getOrderedLocationList(true) : BSFavLocManager.getInstance().getLocations();
        if (dataSource == null) {
            BSDeviceLocationModel deviceLoc = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
            if (deviceLoc != null)
                models.add(deviceLoc);
        }

        if (!pin.loc.getUuid().contains(MapboxPinController.TEMPORARY_LOCATION_PIN_ID))
            entries.add(new LocationConditionsDialog.LocationDetailsEntry("More Conditions", pin.loc.getUuid(), pin.loc.getNickName(), pin.loc.getLatitude(), pin.loc.getLongitude(), 1));
        else if (models.size() < 16)
            entries.add(new LocationConditionsDialog.LocationDetailsEntry("Save location", pin.loc.getUuid(), pin.loc.getNickName(), pin.loc.getLatitude(), pin.loc.getLongitude(), 0));
        // Sets the shared calendar to the pin's time zone, so the "Until" text below shows the end
        // time in the location's local time.
        updateTimeZone(cachedCalendar, pin.loc.getTimezone(), cachedTimeZone);
        if (pin.loc.getAlerts() != null) {
            HashSet<String> types = new HashSet<>();
            for (Alert alert : pin.loc.getAlerts()) {
                // Keeps only the first alert of each type, so repeated alerts of one type produce
                // a single entry.
                if (!types.contains(alert.type)) {
                    String text = null;
                    if (alert.validEnd != null) {
                        // The trailing 'Z' is a quoted literal, so the GMT time zone is what makes
                        // the parse read the time as UTC.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {
                            Date end = formatter.parse(alert.validEnd);
                            cachedCalendar.setTime(end);
                        } catch (ParseException e) {
                        }
                        text = String.format("Until %1$s %2$s", MapUtils.dateStr(cachedCalendar), MapUtils.timeStr(cachedCalendar, true, true));
                    }
                    entries.add(new LocationConditionsDialog.AlertEntry(alert.type, text, alert.text));
                    types.add(alert.type);
                }
            }
        }
        if (pin.loc.getCondition() != null) {
            String caption = pin.loc.getCondition().weatherCodeText;
            if (caption != null) {
                condition = String.format("Current weather: %1$s", caption);
            }
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        LocationConditionsDialog dialog = LocationConditionsDialog.newInstance(location, condition, entries);
        dialog.addStateListener(
                () -> {
                    // Refreshes from the same source that onResume uses, then runs checkPlaces, so
                    // a location saved from the dialog appears as a pin.
                    if (dataSource != null) {
                        mapLocationController.refreshForDataSource(dataSource);
                    } else {
                        mapLocationController.refreshWithoutDataSource();
                    }
                    checkPlaces();
                });
        dialog.show(fm, "fragment_location_conditions_popup");
    }

    protected void showMapLayersActivity(int requestedTab) {
        Bundle args = mapController.buildBundleForMapLayersActivity();
        // Adds the requested tab to the settings bundle built by the map controller before
        // starting the layers screen.
        args.putInt("requestedTab", requestedTab);
        showMapLayersActivity(args);
    }

    protected void showMapLayersActivity(Bundle settings) {
        Intent intent = new Intent(getActivity(), MapLayerSelectionV2.class);
        intent.putExtra("args", settings);
        // The result returns to onActivityResult with request code 101.
        startActivityForResult(intent, 101);
    }

    protected void showPlacesChooser() {
        Intent intent = new Intent(getActivity(), BSLocationsActivity.class);
        // The result returns to onActivityResult with request code 102.
        startActivityForResult(intent, 102);
    }

    protected void toggleLapse() {
        // Hides the info windows only when toggleLapse returns true.
        if (mapController.toggleLapse())
            pinController.hideAllInfoWindows();
    }

    /**
     * After the base update, loads the legend and caption for the displayed product. Nothing more
     * is done when no product is displayed.
     */
    public void updateProductIndicators() {
        super.updateProductIndicators();
        MapProductEntry map = mapController.getDisplayedProduct();
        if (map != null) {
            loadLegend(map.code);
            setProductText(map.displayName, map.pastFrames, map.futureFrames);
        }
    }

    public void updateProgressBar() {
        // Always passes false, so this call keeps the progress bar hidden.
        boolean isVisible = false;
        progressBar.setVisible(this, isVisible);
    }

    /**
     * Receives the product's display name and its past and future frame counts.
     */
    protected abstract void setProductText(String productText, int pastFrames, int futureFrames);

    protected abstract void setSecondaryProductText(String productText);
}
