/*
 * Declares the single hook that turns a PlacePin into a Mapbox Symbol on a given pin layer, so a
 * host can replace how pin markers are drawn without changing the pin code.
 */
package com.sybemex.forecastsdk.ui.maps.mapboxpins.interfaces;

import android.content.Context;

import com.sybemex.forecastsdk.ui.maps.mapboxpins.MetarPinsLayer;
import com.sybemex.forecastsdk.ui.maps.mapboxpins.PlacePin;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

/**
 * Marker Factory interface - Makes markers for the specified map view.
 *
 * You can implement your own logic for creating a marker by creating a custom marker factory
 * class from this interface.
 */
public interface MarkerFactoryInterface {
    Symbol createMarker(Context context, MetarPinsLayer containerMap, PlacePin pinToMake);
}
