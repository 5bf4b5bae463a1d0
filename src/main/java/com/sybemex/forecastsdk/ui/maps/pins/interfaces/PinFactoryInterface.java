/*
 * Contract for turning either a tracked map location or a pin id and title with a coordinate into a
 * PlacePin for the Google map.
 */
package com.sybemex.forecastsdk.ui.maps.pins.interfaces;

import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.pins.PlacePin;
import com.google.android.gms.maps.model.LatLng;

public interface PinFactoryInterface {
    PlacePin createPlacePin(BSMapLocation loc, PlacePin.PinStyle style, boolean currentConditionsOnly);

    PlacePin createPlacePin(String pinId, String title, PlacePin.PinStyle style, LatLng coord);
}
