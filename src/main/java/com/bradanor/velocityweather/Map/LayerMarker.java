/*
 * Wraps a map Marker and forwards each getter and setter straight to it, keeping removal protected
 * so only this package and subclasses can take the marker off the map.
 */
package com.bradanor.velocityweather.Map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * {@link Marker} wrapper for layers.
 */
public class LayerMarker {

    private Marker marker;

    /**
     * The marker is stored without a check; a null marker fails with a NullPointerException on the
     * first forwarded call.
     */
    public LayerMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so a subclass instance never equals a plain LayerMarker.
        if (o == null || LayerMarker.class != o.getClass()) return false;

        LayerMarker that = (LayerMarker) o;

        // Equality depends only on the wrapped marker, so two wrappers created for the same marker
        // match in sets and as map keys.
        return marker.equals(that.marker);
    }

    public String getId() {
        return marker.getId();
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    public String getSnippet() {
        return marker.getSnippet();
    }

    public String getTitle() {
        return marker.getTitle();
    }

    @Override
    public int hashCode() {
        // Uses the marker's hash so that wrappers equal by equals also hash alike, keeping the two
        // methods consistent.
        return marker.hashCode();
    }

    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    public boolean isDraggable() {
        return marker.isDraggable();
    }

    public boolean isInfoWindowShown() {
        return marker.isInfoWindowShown();
    }

    public boolean isVisible() {
        return marker.isVisible();
    }

    protected void remove() {
        marker.remove();
    }

    public void setAnchor(float u, float v) {
        marker.setAnchor(u, v);
    }

    public void setDraggable(boolean draggable) {
        marker.setDraggable(draggable);
    }

    public void setIcon(Bitmap bitmap) {
        // The bitmap is turned into a new descriptor on each call, so repeated calls with one
        // bitmap build it again each time.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    public void setInfoWindowAnchor(float u, float v) {
        marker.setInfoWindowAnchor(u, v);
    }

    public void setPosition(LatLng latlng) {
        marker.setPosition(latlng);
    }

    public void setSnippet(String snippet) {
        marker.setSnippet(snippet);
    }

    public void setTitle(String title) {
        marker.setTitle(title);
    }

    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    public void showInfoWindow() {
        marker.showInfoWindow();
    }
}
