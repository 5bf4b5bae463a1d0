package com.sybemex.forecastsdk.ui.maps.pins;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.ui.maps.AdvancedMapFragment;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.MetarPinsLayer;
import com.sybemex.forecastsdk.ui.maps.MetarPinsLayerListener;
import com.sybemex.forecastsdk.ui.maps.MetarPinsLayerOptions;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ******************************************************************************
 * <p>
 * PinController.java
 * <p>
 * Purpose: Contains the PinController class which has methods to manage location pins on the map.
 * ******************************************************************************
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PinController implements MetarPinsLayerListener {

    /**
     * ******************************************************************************
     * Log.
     * ******************************************************************************
     */
    protected static final String TAG = "BaronWx:Pins";
    /**
     * ******************************************************************************
     * The constant TEMPORARY_LOCATION_PIN_ID.
     * ******************************************************************************
     */
    public static final String TEMPORARY_LOCATION_PIN_ID = "tempDevice";
    /**
     * ******************************************************************************
     * The constant DEVICE_LOCATION_PIN_ID.
     * ******************************************************************************
     */
    public static final String DEVICE_LOCATION_PIN_ID = "device";
    protected HashMap<String, PlacePin> pinMap = new HashMap<>();
    /**
     * ******************************************************************************
     * The Pins layer.
     * ******************************************************************************
     */
    protected MetarPinsLayer pinsLayer = null;
    /**
     * ******************************************************************************
     * The Temporary marker.
     * ******************************************************************************
     */
    protected Marker temporaryMarker = null;

    /**
     * ******************************************************************************
     * Pin Controller Delegate
     * ******************************************************************************
     */
    public PinControllerDelegate delegate;
    private BSWeatherLocationModelListener locListener;
    protected PlacePin lastSelectedPin = null;
    protected String selectedLocationID = "";
    private Context context;
    private boolean isDestroyed = false;

    /**
     * Construct a new PinController.
     * @param context Context.
     */
    public PinController(Context context) {
        this.context = context;
    }

    private PlacePin addPlacePin(BSMapLocation loc, boolean showWindow) {
        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to add a place pin.", context);
            return null;
        }

        PlacePin pin;
        boolean updateFocus = false;
        pin = pinMap.get(loc.getID()); //Check if it already exists
        if (pin != null && pin.marker != null) {
            updateFocus = pin.marker.isInfoWindowShown();
            markerToPinMap.remove(pin.marker);
            pinMap.remove(DEVICE_LOCATION_PIN_ID);
            pinsLayer.removeMarker(pin.marker);
        }
        pin = delegate.getPinFactory().createPlacePin(loc, PlacePin.PinStyle.STANDARD, !showWindow);
        rebuildMarkerForPin(pin, false);
        if (updateFocus) {
            pin.marker.showInfoWindow();
            setLastSelectedPin(pin);
        }
        return pin;
    }

    private void clearLastSelectedPin() {
        if (lastSelectedPin != null) {
            lastSelectedPin.loc.removeWeatherListener(getLocListener());
            lastSelectedPin = null;
        }
    }

    private BSWeatherLocationModelListener getLocListener() {
        if (locListener == null) {
            locListener = new BSWeatherLocationModelListener() {
                @Override
                public void willUpdateCurrentConditions() {

                }

                @Override
                public void didUpdateCurrentConditions() {
                    if (lastSelectedPin != null && lastSelectedPin.marker != null && lastSelectedPin.marker.isInfoWindowShown()) {
                        lastSelectedPin.marker.hideInfoWindow();
                        lastSelectedPin.marker.showInfoWindow();
                    }
                }

                @Override
                public void willUpdateDailyForecast() {

                }

                @Override
                public void didUpdateDailyForecast() {

                }

                @Override
                public void willUpdateHourlyForecast() {

                }

                @Override
                public void didUpdateHourlyForecast() {

                }

                @Override
                public void willUpdateAlerts() {

                }

                @Override
                public void didUpdateAlerts(BSWeatherLocationModel loc) {
                    if (lastSelectedPin != null && lastSelectedPin.marker != null && lastSelectedPin.marker.isInfoWindowShown()) {
                        lastSelectedPin.marker.hideInfoWindow();
                        lastSelectedPin.marker.showInfoWindow();
                    }
                }

                @Override
                public void willUpdateSunEvents() {

                }

                @Override
                public void didUpdateSunEvents() {

                }

                @Override
                public void willUpdateMoonPhases() {

                }

                @Override
                public void didUpdateMoonPhases() {

                }

                @Override
                public void willUpdateTodayForecast() {

                }

                @Override
                public void didUpdateTodayForecast() {

                }
            };
            
        }
        return locListener;
    }

    private void handleInfoWindowClick(Marker marker) {
        PlacePin pin = markerToPinMap.get(marker);
        //Check for showing alerts
        if (pin != null) {
            setLastSelectedPin(pin);

            if (pin.loc.getAlerts() != null && (pin.loc.getUuid().contains(TEMPORARY_LOCATION_PIN_ID) || pin.loc.getAlerts().size() > 0) && delegate != null) {
                delegate.showLocationConditionsDialog(pin);
            }
        }
    }

    private void setLastSelectedPin(PlacePin selectedPin) {
        if (lastSelectedPin != null) {
            clearLastSelectedPin();
        }
        lastSelectedPin = selectedPin;
        lastSelectedPin.loc.addWeatherListener(getLocListener());
    }

    /**
     * ******************************************************************************
     * Clear temporary pin.
     * ******************************************************************************
     */
    protected void clearTemporaryPin() {
        lastSelectedPin.marker.hideInfoWindow();
        if (lastSelectedPin.isTemporary())
            pinsLayer.removeMarker(lastSelectedPin.marker);

        clearLastSelectedPin();
        temporaryMarker = null;
    }

    /**
     * ******************************************************************************
     * Destroy all pins
     * ******************************************************************************
     */
    public void destroy() {
        // empty marker lists
        removeAllPins();
        for (PlacePin pin : markerToPinMap.values()) {
            pin.marker = null;
        }
        markerToPinMap.clear();
        pinsLayer = null;
        isDestroyed = true;
        context = null;
    }

    /**
     * Get the pin object associated with the specified id
     *
     * @param pinID The id of the pin to get.
     * @return The PlacePin for the specified id.
     */
    public PlacePin getPin(String pinID) {
        return pinMap.get(pinID);
    }

    protected void handleMapClick(LatLng newPoint) {

        if (delegate != null && delegate.shouldUseLongPressQuery()) { //Long press does the querying, a click only clears the selection
            if (lastSelectedPin != null && lastSelectedPin.marker != null) {
                clearTemporaryPin();
            }
        } else {
            if (lastSelectedPin != null && lastSelectedPin.marker != null) {
                clearTemporaryPin();
            } else if (temporaryMarker != null && isVisible(temporaryMarker)) {
                updateTemporaryMarker(null);
            } else {
                updateTemporaryMarker(newPoint);
            }
        }
    }

    /**
     * ******************************************************************************
     * Handles the user long click on the map.
     * ******************************************************************************
     */
    protected void handleMapLongClick(LatLng newPoint) {

        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting handleMapLongClick.", context);
            return;
        }

        if (delegate.shouldUseLongPressQuery()) {
            if (lastSelectedPin != null && lastSelectedPin.marker != null) {
                clearTemporaryPin();
            } else if (temporaryMarker != null && isVisible(temporaryMarker)) {
                updateTemporaryMarker(null);
            } else {
                updateTemporaryMarker(newPoint);
            }
        }
    }

    /**
     * Determines whether or not a current location pin exists
     * @return True if the location pin exists, false otherwise
     */
    public boolean hasCurrentLocationPin() {
        @SuppressWarnings("UnnecessaryLocalVariable") PlacePin devicePin = pinMap.get(DEVICE_LOCATION_PIN_ID);
        return devicePin != null;
    }

    /**
     * Hide all info windows for the pins on the map.
     */
    public void hideAllInfoWindows() {
        if (pinsLayer != null) {
            pinsLayer.hideAllInfoWindows();
        }
    }

    /**
     * ******************************************************************************
     * Is marker visible on the screen.
     *
     * @param marker the marker
     * @return True if the marker is visible
     * ******************************************************************************
     */
    protected boolean isVisible(Marker marker) {
        if (delegate != null && delegate.getMap() != null) {
            LatLng markerPoint = marker.getPosition();
            return delegate.getMap().getProjection().getVisibleRegion().latLngBounds.contains(markerPoint);
        } else {
            return false;
        }
    }

    /**
     * ******************************************************************************
     * {@inheritDoc}
     * ******************************************************************************
     */
    @Override
    public void metarPinsLayerOnInfoWindowClick(Marker marker) {
        handleInfoWindowClick(marker);
    }

    /**
     * ******************************************************************************
     * {@inheritDoc}
     * ******************************************************************************
     */
    @Override
    public void metarPinsLayerOnMapClick(LatLng point) {
        handleMapClick(point);
    }

    /**
     * ******************************************************************************
     * {@inheritDoc}
     * ******************************************************************************
     */
    @Override
    public void metarPinsLayerOnMapLongClick(LatLng point) {
        handleMapLongClick(point);
    }

    /**
     * ******************************************************************************
     * {@inheritDoc}
     * ******************************************************************************
     */
    @Override
    public void metarPinsLayerOnMarkerClick(Marker marker) {
        //clear active pin if any
        if (lastSelectedPin != null && lastSelectedPin.marker != null) {
            clearTemporaryPin();
        }

        PlacePin pin = markerToPinMap.get(marker);
        if (pin != null)
            setLastSelectedPin(pin);

        if (marker.isInfoWindowShown())
            marker.hideInfoWindow();
        else {
            marker.showInfoWindow();
            // center location if necessary
            if (delegate != null && delegate.shouldUseViewCentering()) {
                delegate.centerMapLocation(marker.getPosition().latitude, marker.getPosition().longitude, -1.0f);
            }
        }
    }

    /**
     * Places a pin on the map for the device location.
     */
    public void placeCurrentLocationPin() {
        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to place current location.", context);
            return;
        }

        BSMapLocation currentLoc = delegate.getDeviceLocation();
        if (currentLoc != null && currentLoc.location != null) {
            if (currentLoc.location.getLatitude() != 0 && currentLoc.location.getLongitude() != 0) {
                if(!delegate.isMapLapsing()) {
                    placeCurrentLocationPin(currentLoc);
                }
            }
        }
    }

    private void placeCurrentLocationPin(BSMapLocation loc) {
        if (delegate == null || delegate.getMap() == null || pinsLayer == null)
            return;

        PlacePin pin;
        boolean updateFocus = false;
        pin = pinMap.get(DEVICE_LOCATION_PIN_ID); //Check if it already exists
        if (pin != null && pin.marker != null) {
            updateFocus = pin.marker.isInfoWindowShown();
            markerToPinMap.remove(pin.marker);
            pinMap.remove(DEVICE_LOCATION_PIN_ID);
            pinsLayer.removeMarker(pin.marker);
        }

        if (loc != null) {
            pin = delegate.getPinFactory().createPlacePin(loc, PlacePin.PinStyle.DEVICE_LOC, true);
            pinMap.put(DEVICE_LOCATION_PIN_ID, pin);
            rebuildMarkerForPin(pin, false);
            if (updateFocus) {
                pin.marker.showInfoWindow();
                setLastSelectedPin(pin);
            }
        }
    }

    /**
     * Add or update favorite pins on the map.
     */
    public void rebuildFavoritePlacePins() {

        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update saved pins.", context);
            return;
        }

        //Get locations from map controller delegate
        temporaryMarker = null;
        Set<Map.Entry<Marker, PlacePin>> entries = markerToPinMap.entrySet();
        //Clear stillPresent field
        for (Map.Entry<Marker, PlacePin> entry : entries) {
            PlacePin pin = entry.getValue();
            if (pin.loc.getUuid() != null && pin.loc.getUuid().length() > 0 && !pin.loc.getUuid().contains(TEMPORARY_LOCATION_PIN_ID))
                entry.getValue().stillPresent = false;
        }
        List<BSMapLocation> locList = delegate.getLocationList();
        for (int i = 0; i < locList.size(); i++) {

            BSMapLocation loc = locList.get(i);

            if (loc.isCurrent) {
                continue;
            }

            PlacePin pin = pinMap.get(loc.getID());
            if (pin == null) {
                pin = addPlacePin(loc, true);
                pinMap.put(loc.getID(), pin);
            }
            pin.stillPresent = true;
        }

        //Purge non-valid pins from map
        Iterator<Map.Entry<Marker, PlacePin>> it = entries.iterator();
        PlacePin pin;
        while (it.hasNext()) {
            Map.Entry<Marker, PlacePin> entry = it.next();
            pin = entry.getValue();
            if (pin.loc != null && pin.loc.getUuid() != null && pin.loc.getUuid().length() > 0 && !pin.style.name().equals("DEVICE_LOC")) {
                if (!pin.stillPresent) {
                    if (pin == lastSelectedPin) {
                        clearLastSelectedPin();
                    }
                    pinsLayer.removeMarker(pin.marker);
                    pinMap.remove(pin.loc.getUuid());
                    it.remove();
                }
            }
        }
    }

    /**
     * Clear any previously displayed markers for the pin then display a new marker for the pin location.
     *
     * @param pin          The pin for which to create a marker.
     * @param keepWindowUp Whether or not to restore the InfoWindow to a shown state after updating the marker.
     */
    public void rebuildMarkerForPin(PlacePin pin, boolean keepWindowUp) {

        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update markers.", context);
            return;
        }

        pin.selected = pin.loc.getUuid().equals(selectedLocationID);
        boolean wasShowing = false;
        if (pin.marker != null) {
            wasShowing = pin.marker.isInfoWindowShown();
            markerToPinMap.remove(pin.marker);
            pinsLayer.removeMarker(pin.marker);
        }
        pin.marker = delegate.getMarkerFactory().createMarker(context, pinsLayer, pin);
        if (pin.marker != null) {
            markerToPinMap.put(pin.marker, pin);
            if (wasShowing && keepWindowUp) {
                pin.marker.showInfoWindow();
                setLastSelectedPin(pin);
            }
        }
    }

    /**
     * Updates marker on pins already displayed on the map
     */
    public void rebuildMarkersForPins() {

        markerToPinMap.clear();
        for (PlacePin pin : pinMap.values()) {
            rebuildMarkerForPin(pin, false);

            //Restore info window if it was shown
            if(pin.infoWindowShown) {
                setLastSelectedPin(pin);
                pin.marker.showInfoWindow();
            }
        }
    }

    /**
     * ******************************************************************************
     * Rebuild pins using default values for the parameters.
     * ******************************************************************************
     */
    public void rebuildPins() {
        rebuildPins(true, true, true, true, true);
    }

    /**
     * Hide and then show a pins info window to redisplay their weather info.
     *
     * @param pin The pin for which to redisplay the info window.
     */
    public final void redisplayInfoWindow(PlacePin pin) {

        if (pin.marker != null && pin.marker.isInfoWindowShown()) {
            pin.marker.hideInfoWindow();
            pin.marker.showInfoWindow();
        }
    }

    /**
     * Refresh data in the info window for the specified pin. The default function just hides then shows the pin.
     *
     * @param pin The pin for which to redisplay the info window.
     */
    public void redisplayWeatherInfo(PlacePin pin) {
        redisplayInfoWindow(pin);
    }

    /**
     * Removes all pins from the map
     */
    public void removeAllPins() {
        PlacePin pin;
        Iterator<Map.Entry<Marker, PlacePin>> iterator = markerToPinMap.entrySet().iterator();
        while (iterator.hasNext()) {
            pin = iterator.next().getValue();
            if (pin == lastSelectedPin) {
                clearLastSelectedPin();
            }
            pinsLayer.removeMarker(pin.marker);
            pinMap.remove(pin.loc.getUuid());
            iterator.remove();
        }
    }

    /**
     * Select the pin associated with the currently active location.
     * @param center Whether or not to center map on pin
     */
    public void selectActiveLocationPin(boolean center) {
        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to select active location pin.", context);
            return;
        }

        //Make sure we're not in the middle of deallocation
        if (isDestroyed)
            return;

        BSMapLocation activeMapLoc = delegate.getActiveLocation();
        if (activeMapLoc == null)
            return;

        //Find pin associated with active location
        PlacePin activePin = pinMap.get(activeMapLoc.getID());
        if (activePin != null && activePin.marker != null) {
            //Set this as the last selected pin
            setLastSelectedPin(activePin);

            activePin.marker.showInfoWindow();
            if (center) {
                delegate.centerMapOnPin(activePin);
            }
        }
    }

    /**
     * Select the pin associated with the device location.
     * @param center Whether to center the map on the device location pin.
     */
    public void selectCurrentLocationPin(boolean center) {
        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to select current location pin.", context);
            return;
        }

        //Make sure we're not in the middle of deallocation
        if (isDestroyed)
            return;

        BSMapLocation activeMapLoc = delegate.getDeviceLocation();
        if (activeMapLoc == null)
            return;

        //Find pin associated with active location
        PlacePin activePin = pinMap.get(activeMapLoc.getID());
        if (activePin != null && activePin.marker != null) {
            //Set this as the last selected pin
            setLastSelectedPin(activePin);

            activePin.marker.showInfoWindow();
            if (center) {
                delegate.centerMapOnPin(activePin);
            }
        }
    }

    /**
     * Sets the identifier for the currently selected location id.
     * @param locID The currently selected location id.
     */
    public void setSelectedLocationID(String locID) {
        selectedLocationID = locID;
    }

    /**
     * Designate the pin corresponding to the id as the selected pin. The previously
     * selected pin is updated to reflect that the pin is no longer selected and the newly
     * selected pin is displayed differently than it was previously.
     *
     * @param locID The id of the pin designated as the selected pin.
     */
    public void setSelectedLocationPin(String locID) {
        if (!locID.equalsIgnoreCase(selectedLocationID)) {
            String prevLocID = selectedLocationID;
            selectedLocationID = locID;

            //Update previously selected pin.
            PlacePin pin = pinMap.get(prevLocID);
            if (pin != null) {
                rebuildMarkerForPin(pin, true);
            }

            //Update newly selected pin.
            pin = pinMap.get(locID);
            if (pin != null) {
                rebuildMarkerForPin(pin, true);
            }
        }
    }

    /**
     * Adds the MetarPinsLayer to the specified map fragment and assigns this controller as it's listener.
     * @param mapFragment The fragment onto which the layer will be added.
     */
    public void setupPinsLayer(AdvancedMapFragment mapFragment) {

        if (delegate == null) {
            return;
        }

        //Setup pins layer
        pinsLayer = delegate.getMap().addLayer(MetarPinsLayer.class, new MetarPinsLayerOptions());
        pinsLayer.setMapFragment(mapFragment);
        pinsLayer.setListener(this);
    }

    /**
     * Display the currently selected pins info window.
     */
    public void showLastSelectedPinInfoWindow() {
        if (lastSelectedPin != null && lastSelectedPin.marker != null && lastSelectedPin.marker.isInfoWindowShown()) {
            lastSelectedPin.marker.hideInfoWindow();
            lastSelectedPin.marker.showInfoWindow();
        }
    }

    /**
     * Update the info window shown flag for all pins currently displayed on the map.
     */
    public void updateInfoWindowState() {
        // remember which info windows are displayed
        for (PlacePin pin : pinMap.values()) {
            pin.infoWindowShown = pin.marker != null && pin.marker.isInfoWindowShown();
        }
    }

    /**
     * Create a temporary marker at the specified location with the specified title and possibly select the pin and/or center the map on it.
     * @param newLocation The point at which the new pin should be displayed.
     * @param markerTitle The new pin markers title.
     * @param select Whether or not to select the new pin.
     * @param centerOnLocation Whether or not to center the map on the new pin.
     */
    public void updateTemporaryMarker(LatLng newLocation, String markerTitle, boolean select, boolean centerOnLocation) {

        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update temp markers.",context);
            return;
        }

        removeAllTemporaryPins();
        temporaryMarker = null;
        clearLastSelectedPin();

        if (newLocation == null) //Did not place pin
            return;

        //Geocode and update BSLocationModel
        final boolean geocode = markerTitle == null;
        if (markerTitle == null) {
            markerTitle = String.format("");
        }

        PlacePin placePin = delegate.getPinFactory().createPlacePin(TEMPORARY_LOCATION_PIN_ID, markerTitle, PlacePin.PinStyle.TEMPORARY, newLocation);
        pinMap.put(TEMPORARY_LOCATION_PIN_ID, placePin);
        rebuildMarkerForPin(placePin, false);

        final BSLocationModel loc = placePin.loc;

        if (geocode) {
            Geocoder.reverseGeocodeCoordinate(newLocation, new Geocoder.OnGeocodeCompletionCallback() {
                @Override
                public void onDataNotAvailable() {
                }

                @Override
                public void onComplete(@NonNull PlacemarkArray location) {
                    Placemark place = location.get(0);
                    if (place.state != null && place.state.getShortName() != null) {
                        loc.setNickName(place.city + ", " + place.state.getShortName());
                    } else if (place.state != null) {
                        loc.setNickName(place.city + ", " + place.state);
                    } else {
                        loc.setNickName(place.city);
                    }

                    if (lastSelectedPin != null && lastSelectedPin.marker != null && lastSelectedPin.marker.isInfoWindowShown()) {
                        lastSelectedPin.marker.hideInfoWindow();
                        lastSelectedPin.marker.showInfoWindow();
                    }
                }
            });
        }

        temporaryMarker = placePin.marker;
        if (select) {
            //Set this as the last selected pin
            setLastSelectedPin(placePin);

            placePin.marker.showInfoWindow();
            if (centerOnLocation){
                delegate.centerMapLocation(newLocation.latitude, newLocation.longitude);
            }
        }
    }

    /**
     * Create temporary markers at given location(s) with the specified title and possibly select the pin and/or center the map on it.
     * @param newLocations The points at which the new pins should be displayed.
     * @param markerTitle The new pin markers title.
     * @param select Whether or not to select the new pins.
     * @param centerOnLocation Whether or not to center the map on the new pins.
     */
    public void updateTemporaryMarkers(LatLng[] newLocations, String markerTitle, boolean select, boolean centerOnLocation) {
        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update temp markers.", context);
            return;
        }

        removeAllTemporaryPins();
        temporaryMarker = null;
        clearLastSelectedPin();

        if (newLocations == null) //Did not place pin
            return;

        for (int i = 0; i < newLocations.length; i++) {
            LatLng newLocation = newLocations[i];
            //Geocode and update BSLocationModel
            final boolean geocode = markerTitle == null;
            String title = markerTitle;
            if (markerTitle == null) {
                title = String.format("");
            }

            PlacePin placePin = delegate.getPinFactory().createPlacePin(TEMPORARY_LOCATION_PIN_ID + (1 - i), title, PlacePin.PinStyle.TEMPORARY, newLocation);
            pinMap.put(TEMPORARY_LOCATION_PIN_ID + (1 - i), placePin);
            rebuildMarkerForPin(placePin, false);

            final BSLocationModel loc = placePin.loc;

            if (geocode) {
                Geocoder.reverseGeocodeCoordinate(newLocation, new Geocoder.OnGeocodeCompletionCallback() {
                    @Override
                    public void onDataNotAvailable() {
                    }

                    @Override
                    public void onComplete(@NonNull PlacemarkArray location) {
                        Placemark place = location.get(0);
                        if (place.state != null && place.state.getShortName() != null) {
                            loc.setNickName(place.city + ", " + place.state.getShortName());
                        } else if (place.state != null) {
                            loc.setNickName(place.city + ", " + place.state);
                        } else {
                            loc.setNickName(place.city);
                        }

                        if (lastSelectedPin != null && lastSelectedPin.marker != null && lastSelectedPin.marker.isInfoWindowShown()) {
                            lastSelectedPin.marker.hideInfoWindow();
                            lastSelectedPin.marker.showInfoWindow();
                        }
                    }
                });
            }

            temporaryMarker = placePin.marker;
            if (select) {
                //Set this as the last selected pin
                setLastSelectedPin(placePin);
                if(centerOnLocation)
                    delegate.centerMapLocation(newLocation.latitude, newLocation.longitude);
            }
        }
    }

    private void removeAllTemporaryPins() {

        Iterator<Map.Entry<String, PlacePin>> it = pinMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PlacePin> entry = it.next();
            if (entry.getKey().contains(TEMPORARY_LOCATION_PIN_ID)) {
                PlacePin temporaryPin = entry.getValue();
                markerToPinMap.remove(temporaryPin.marker);
                pinsLayer.removeMarker(temporaryPin.marker);
                it.remove();
            }
        }
    }

    public final HashMap<Marker, PlacePin> markerToPinMap = new HashMap<>();

    /**
     * Get the pin associated with the specified marker.
     *
     * @param marker The marker associated with the pin to retrieve.
     * @return The PlacePin associated with the specified marker.
     */
    public PlacePin getPin(Marker marker) {
        return markerToPinMap.get(marker);
    }

    /**
     * Has no effect.
     *
     * @param pin Ignored.
     */
    public void setLastSelectedPin(Marker pin) {
    }

    /**
     * Rebuild pins using default values for the other parameters.
     *
     * @param selectLocation Whether or not to select the pin of the saved selected location.
     */
    public void rebuildPins(boolean selectLocation) {
        rebuildPins(true, true, true, true, selectLocation);
    }

    /**
     * Rebuild pins with the provided settings.
     *
     * @param removeExisting   Whether or not to remove all existing pins first.
     * @param placeCurrent     Whether or not to place the current location pin.
     * @param rebuildFavorites Whether or not to rebuild the stored location pins.
     * @param rebuildAlerts    Whether or not to handle a pending alert location.
     * @param selectLocation   Whether or not to select the pin of the saved selected location.
     */
    public void rebuildPins(boolean removeExisting, boolean placeCurrent, boolean rebuildFavorites, boolean rebuildAlerts, boolean selectLocation) {
        if (delegate == null || !delegate.isMapLoaded()) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to rebuildPins.", context);
            return;
        }

        WeatherMap map = delegate.getMap();

        if (map == null) {
            // We're not initialized yet...
            return;
        }

        // remove pins if requested
        if (removeExisting)
            removeAllPins();

        if (placeCurrent) {
            placeCurrentLocationPin();
        }

        if (selectLocation) {
            BSMapLocation item = delegate.getLocationForID(selectedLocationID);
            if (item != null) {
                setSelectedLocationPin(item.location.getUuid());
            }
        }

        if (rebuildFavorites)
            rebuildFavoritePlacePins();

        //Move to a single pending alert location, then clear the pending alert
        if (rebuildAlerts && BaronForecast.getInstance().isAlertLocationSet() && delegate.isMapLoaded()){
            if(BaronForecast.getInstance().getAlertLocations() != null) {
                BaronForecast.getInstance().clearAlertLocation();
            } else {
                map.animateCamera(new LatLng(BaronForecast.getInstance().getAlertLat(), BaronForecast.getInstance().getAlertLon()), map.getCameraPosition().zoom);
                BaronForecast.getInstance().clearAlertLocation();
            }
        }

        //Rebuild all pins using updated settings
        rebuildMarkersForPins();

        if (pinMap.get(TEMPORARY_LOCATION_PIN_ID + 1) != null) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng[] locations = BaronForecast.getInstance().getAlertLocations();
            for (LatLng location : locations) {
                builder.include(location);
            }

            LatLngBounds bounds = builder.build();

            map.moveCamera(bounds.getCenter(), 7);
            //Select the first temporary pin
            PlacePin tempPin = pinMap.get(TEMPORARY_LOCATION_PIN_ID + 1);
            if(tempPin.marker != null)
                setLastSelectedPin(tempPin);
        } else {
            delegate.centerMapOnSavedData();
        }
    }

    protected void updateTemporaryMarker(LatLng newLocation) {
        updateTemporaryMarker(newLocation, null, true, false);
    }
}
