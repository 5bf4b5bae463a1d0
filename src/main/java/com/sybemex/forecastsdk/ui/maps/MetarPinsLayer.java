/*
 * A map layer of draggable bitmap markers that forwards marker clicks, info-window clicks, map
 * taps and long presses to one MetarPinsLayerListener. The markers map records which markers this
 * layer created, so events for other markers are ignored, and only the layer's own markers are
 * hidden, removed or given an info window. Info windows are MyInfoWindow views tied to the map
 * fragment, which must be set through setMapFragment before any info window is requested.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

public class MetarPinsLayer extends Layer {

    /**
     * Markers created by this layer, each with the bitmap used for its icon; membership in this
     * map is the test every marker callback uses.
     */
    private final Map<Marker, Bitmap> markers = new HashMap<>();
    private MetarPinsLayerListener listener = null;
    private AdvancedMapFragment mapFragment;

    public Marker addMarker(final LatLng coordinate, final Bitmap icon) {
        // The info window is anchored at 35% of the icon width along its top edge.
        final Marker newMarker = addMarker(new MarkerOptions()
                .position(coordinate)
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .draggable(true)
                .visible(true)
                .infoWindowAnchor(0.35f, 0.0f)
                .zIndex(getZIndex()));
        markers.put(newMarker, icon);
        return newMarker;
    }

    @Override
    public View getInfoWindow(Context callingContext, Marker marker) {
        if (markers.keySet().contains(marker)) {
            // A new view is built on each request; mapFragment must already be set, or this throws
            // NullPointerException.
            MyInfoWindow infoWindow = new MyInfoWindow(callingContext, mapFragment.getActivity(), mapFragment);
            infoWindow.setBackgroundColor(Color.BLACK);
            infoWindow.getInfoWindow(marker);
            return infoWindow;
        }
        return null;
    }

    public MetarPinsLayerListener getListener() {
        return listener;
    }

    public void hideAllInfoWindows() {
        for (Marker marker : markers.keySet()) {
            marker.hideInfoWindow();
        }
    }

    @Override
    protected void onCreate(LayerOptions options) {
    }

    @Override
    protected void onDestroy() {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (listener != null && markers.keySet().contains(marker)) {
            listener.metarPinsLayerOnInfoWindowClick(marker);
        }
    }

    @Override
    protected void onMapClick(LatLng latLng) {
        if (listener != null) {
            listener.metarPinsLayerOnMapClick(latLng);
        }
    }

    @Override
    protected void onMapLongClick(LatLng latLng) {
        if (listener != null) {
            listener.metarPinsLayerOnMapLongClick(latLng);
        }
    }

    @Override
    public boolean onSelectMarker(@NonNull Marker marker) {
        if (listener != null && markers.keySet().contains(marker)) {
            listener.metarPinsLayerOnMarkerClick(marker);
        }
        // Always reports the click as handled, even for markers this layer does not own and when
        // no listener is set.
        return true;
    }

    @Override
    public void removeMarker(@NonNull Marker marker) {
        // Markers not created by this layer are left alone.
        if (markers.keySet().contains(marker)) {
            markers.remove(marker);
            marker.remove();
        }
    }

    public void setListener(MetarPinsLayerListener listener) {
        this.listener = listener;
    }

    public void setMapFragment(AdvancedMapFragment mapFragment){
        this.mapFragment = mapFragment;
    }
}
