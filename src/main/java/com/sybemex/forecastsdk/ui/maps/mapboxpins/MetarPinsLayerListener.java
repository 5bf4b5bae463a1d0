/*
 * Callback contract through which MetarPinsLayer reports marker, info-window, feature, map tap and
 * map long-press events to its owner.
 */
package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

public interface MetarPinsLayerListener {
    void metarPinsLayerOnMarkerClick(final Symbol marker);
    void metarPinsLayerOnInfoWindowClick(final Symbol marker);
    void metarPinsLayerOnMapClick(LatLng point);
    void metarPinsLayerOnMapLongClick(LatLng point);
    void metarPinsLayerOnFeatureClick(Feature feature);
}
