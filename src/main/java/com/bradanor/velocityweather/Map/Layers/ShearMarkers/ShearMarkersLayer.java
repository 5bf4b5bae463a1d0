/*
 * Shows shear markers on the map. On creation it starts a ShearMarkersLoader with itself as the
 * callback, and each loaded batch replaces every existing marker. The shearMarkers map ties each
 * map Marker to its data and is shared by selection, camera changes and teardown. A tilt above 2
 * takes the upper icon and any other tilt the lower one. Icons are rebuilt whenever the size
 * bucket for the camera changes.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ShearMarker;
import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents a layer that shows shear markers.
 */
public class ShearMarkersLayer
    extends Layer
    implements ShearLayerContract.LoadShearMarkersCallback {

    public interface OnShearMarkerClickListener {
        void onClick(ShearMarker marker);
    }

    private OnShearMarkerClickListener clickListener;
    private ShearMarkersLoader loader;

    /**
     * Keep track of shear markers.
     */
    private Map<Marker, ShearMarker> shearMarkers = new HashMap<>();

    /**
     * Store the current zoom bucket.
     */
    private int zoomBucket;

    /**
     * Clears the map of all existing markers.
     */
    private void clearMarkers() {
        // Markers are removed from the map first, then the lookup is emptied so no stale entries
        // remain for selection or re-icon.
        final Set<Marker> markers = shearMarkers.keySet();
        for (Marker marker : markers) {
            removeMarker(marker);
        }

        shearMarkers.clear();
    }

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        // check to see if we need to do a reset.
        // This will change the image size
        if (ShearMarkerIcons.getMarkerSizeForZoom(getScale(), cameraPosition.zoom) != zoomBucket) {
            // Stores the new size so later camera moves re-icon only when it changes again. Both
            // icons are built once and shared by every marker.
            zoomBucket = ShearMarkerIcons.getMarkerSizeForZoom(getScale(), cameraPosition.zoom);
            final BitmapDescriptor lowerIcon = ShearMarkerIcons.getLowerIcon(getContext(), cameraPosition.zoom);
            final BitmapDescriptor upperIcon = ShearMarkerIcons.getUpperIcon(getContext(), cameraPosition.zoom);
            for (Map.Entry<Marker, ShearMarker> entry : shearMarkers.entrySet()) {
                final Marker marker = entry.getKey();
                // Uses the same tilt rule as onShearsLoaded, so a marker keeps its upper or lower
                // type after resizing.
                marker.setIcon(entry.getValue().tilt > 2 ? upperIcon : lowerIcon);
            }
        }
    }

    @Override
    protected void onCreate(LayerOptions options) {
        Preconditions.checkInstanceOf(options, ShearMarkersLayerOptions.class);
        // A fresh loader is made on each creation. The results come back to this layer through
        // onShearsLoaded or onDataNotAvailable.
        loader = new ShearMarkersLoader();
        loader.getShearMarkers(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest request through the loader before dropping it, then removes every
        // marker.
        loader.cancel();
        loader = null;

        clearMarkers();
        clickListener = null;
    }

    @Override
    protected void onRefresh() {
        // Reuses the loader and this callback. A completed load replaces all markers through
        // onShearsLoaded.
        loader.getShearMarkers(this);
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        // This is null when the marker isn't tracked by this layer, and the listener is then
        // called with null.
        final ShearMarker shearMarker = shearMarkers.get(marker);
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        if (clickListener != null) {
            clickListener.onClick(shearMarker);
        }

        // Returning true reports the selection as handled by this layer.
        return true;
    }

    @Override
    public void onShearsLoaded(@NonNull ShearMarkerArray shearMarkers) {
        // Clearing first makes a refresh replace the previous markers instead of stacking
        // duplicates.
        clearMarkers();

        // set the current zoom
        final CameraPosition cameraPosition = getCameraPosition();
        // Records the bucket for the current zoom so that onCameraChange compares against the size
        // the icons were actually built at.
        zoomBucket = ShearMarkerIcons.getMarkerSizeForZoom(getScale(), cameraPosition.zoom);

        // get the marker icons
        final BitmapDescriptor lowerIcon = ShearMarkerIcons.getLowerIcon(getContext(), cameraPosition.zoom);
        final BitmapDescriptor upperIcon = ShearMarkerIcons.getUpperIcon(getContext(), cameraPosition.zoom);

        for (ShearMarker shearMarker : shearMarkers) {
            // ignore ones that do not have coordinates
            if (shearMarker.coordinate == null) {
                continue;
            }

            // if we don't have the icon required, let's skip it
            if (!((shearMarker.tilt > 2 && upperIcon != null) || (shearMarker.tilt <= 2 && lowerIcon != null))) {
                continue;
            }

            // choose the image
            final BitmapDescriptor icon = shearMarker.tilt > 2 ? upperIcon : lowerIcon;
            // The 0.5, 0.5 anchor centres the icon on the coordinate instead of placing its bottom
            // edge there.
            final Marker marker = addMarker(new MarkerOptions()
                    .position(shearMarker.coordinate)
                    .icon(icon)
                    .anchor(0.5f, 0.5f)
                    .zIndex(getZIndex()));

            // Stored so that selection and zoom changes can find this marker's data.
            this.shearMarkers.put(marker, shearMarker);
        }
    }

    @Override
    public void onDataNotAvailable() {
        // Nothing to do when no data is available.
    }

    public void setOnShearMarkerClickListener(OnShearMarkerClickListener listener) {
        this.clickListener = listener;
    }
}
