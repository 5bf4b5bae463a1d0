/*
 * Contract that a pin controller uses to reach its host map screen. It gives access to the
 * WeatherMapbox, the pin factory, map state flags (loaded, lapsing), interaction preferences,
 * centering actions and the list of saved, active and device map locations.
 */
package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.interfaces.PinFactoryInterface;

import java.util.List;

public interface PinControllerDelegate {
    WeatherMapbox getMap();

    PinFactoryInterface getPinFactory();

    boolean isMapLoaded();

    boolean isMapLapsing();

    boolean shouldUseLongPressQuery();

    boolean shouldUseViewCentering();

    void showLocationConditionsDialog(PlacePin pin);

    void centerMapOnPin(PlacePin pin);

    void centerMapLocation(double latitude, double longitude);

    /**
     * Same as the two-argument centerMapLocation but also takes an explicit zoom.
     */
    void centerMapLocation(double latitude, double longitude, float zoom);

    void centerMapOnSavedData();

    List<BSMapLocation> getLocationList();

    BSMapLocation getLocationForID(String locID);

    BSMapLocation getActiveLocation();

    BSMapLocation getDeviceLocation();
}
