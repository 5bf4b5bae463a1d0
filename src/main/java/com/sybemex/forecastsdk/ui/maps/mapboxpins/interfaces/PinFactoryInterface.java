/*
 * Contract for turning either a tracked map location or a pin id and title with a coordinate into a
 * PlacePin for the Mapbox map; both overloads also take the MapboxPinController.
 */
package com.sybemex.forecastsdk.ui.maps.mapboxpins.interfaces;

import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.MapboxPinController;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.PlacePin;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Pin Factory interface - PlacePins are the representations of location data when you set a marker on a map.
 * This interface turns a data map location or pin id, title and coordinate into a pin.
 *
 * You can implement your own logic for creating pins if locations are handled with your own custom models
 * by creating a custom pin factory class from this interface.
 */
public interface PinFactoryInterface {
    /**
     * The shown implementation returns null when the location holds no model.
     */
    PlacePin createPlacePin(BSMapLocation loc, PlacePin.PinStyle style, boolean currentConditionsOnly, MapboxPinController controller);
    /**
     * Has no data-scope flag; the shown implementation requests only current conditions and alerts
     * for it.
     */
    PlacePin createPlacePin(String pinId, String title, PlacePin.PinStyle style, LatLng coord, MapboxPinController controller);
}
