/*
 * Lists what pin code needs from the map screen that hosts it: moving the camera, showing a pin's
 * conditions dialog, supplying the marker and pin factories, looking up tracked locations and
 * reporting map state flags.
 */
package com.sybemex.forecastsdk.ui.maps.pins;

import com.bradanor.velocityweather.Map.WeatherMap;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.MarkerFactoryInterface;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.PinFactoryInterface;

import java.util.List;

public interface PinControllerDelegate {

    void showLocationConditionsDialog(PlacePin pinToUpdate);

    void centerMapOnPin(PlacePin mkr);

    void centerMapLocation(double lat, double lng);
    /**
     * Overload of the method above that also takes a zoom level.
     */
    void centerMapLocation(double lat, double lng, float zoom);
    void centerMapOnSavedData();

    MarkerFactoryInterface getMarkerFactory();
    PinFactoryInterface getPinFactory();

    BSMapLocation getDeviceLocation();
    BSMapLocation getActiveLocation();

    /**
     * Looks up a location by string identifier; the result for an unknown id is up to the
     * implementer.
     */
    BSMapLocation getLocationForID(String id);
    List<BSMapLocation> getLocationList();

    WeatherMap getMap();

    boolean shouldUseViewCentering();
    boolean shouldUseLongPressQuery();
    boolean isMapLoaded();
    boolean isMapLapsing();
}
