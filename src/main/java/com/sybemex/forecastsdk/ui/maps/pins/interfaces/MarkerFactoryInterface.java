/*
 * Declares the hook that turns a PlacePin into a Google Maps Marker on a given pin layer, so a
 * host can replace how pin markers are drawn without changing the pin code.
 */
package com.sybemex.forecastsdk.ui.maps.pins.interfaces;

import android.content.Context;

import com.sybemex.forecastsdk.ui.maps.MetarPinsLayer;
import com.sybemex.forecastsdk.ui.maps.pins.PlacePin;
import com.google.android.gms.maps.model.Marker;

public interface MarkerFactoryInterface {
    Marker createMarker(Context context, MetarPinsLayer containerMap, PlacePin pinToMake);
}
