/*
 * Callbacks through which MetarPinsLayer reports clicks on its own markers and info windows, and
 * every tap or long press on the map.
 */
package com.sybemex.forecastsdk.ui.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public interface MetarPinsLayerListener {
    void metarPinsLayerOnInfoWindowClick(Marker marker);
    void metarPinsLayerOnMapClick(LatLng latLng);
    void metarPinsLayerOnMapLongClick(LatLng latLng);
    void metarPinsLayerOnMarkerClick(Marker marker);
}
