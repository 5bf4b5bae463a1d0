/*
 * Abstract base for layers drawn on a WeatherMap. It is a LayerPresenter whose map is set by load,
 * which also stores the context and options and calls the subclass onCreate; unload clears any
 * selection, calls onDestroy and drops the references. Markers added through the layer are
 * recorded, so the WeatherMap can hand clicks, info windows and info-window clicks on them to
 * this layer. Most on* methods are hooks with empty or null defaults for subclasses to override.
 */
package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.HashSet;
import java.util.Set;

public abstract class Layer extends LayerPresenter {

    private final Set<Marker> markers = new HashSet<>();
    private WeatherMap weatherMap;
    private Context context;
    private float zIndex = 0.5f;
    private float opacity = 1.0f;
    private boolean useInfoWindow = false;

    protected Layer() {
        super(null);
    }

    /**
     * The map and options are in place before onCreate, so the subclass can add objects and read
     * the camera while creating.
     */
    void load(Context context, WeatherMap weatherMap, LayerOptions options) {
        this.context = context;
        this.weatherMap = weatherMap;
        this.map = weatherMap.map;
        this.zIndex = options.getZIndex();
        this.opacity = options.getOpacity();
        onCreate(options);
    }

    void unload() {
        if (hasSelectedMarker()) {
            deselectMarker();
        }
        onDestroy();
        markers.clear();
        this.map = null;
        this.weatherMap = null;
        this.context = null;
    }

    protected abstract void onCreate(LayerOptions options);

    protected abstract void onDestroy();

    protected void onCameraChange(CameraPosition position, Projection projection) {
    }

    protected void onRefresh() {
    }

    protected void onUpdateOpacity() {
    }

    protected void onInfoWindowClick(Marker marker) {
    }

    protected void onMapClick(LatLng latLng) {
    }

    protected void onMapLongClick(LatLng latLng) {
    }

    protected View getInfoContents(Context context, Marker marker) {
        return null;
    }

    protected View getInfoWindow(Context context, Marker marker) {
        return null;
    }

    /**
     * By default, always reports that no data is available; layers with point data override this.
     */
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        callback.onDataNotAvailable();
    }

    @Override
    public Marker addMarker(MarkerOptions options) {
        Marker marker = super.addMarker(options);
        markers.add(marker);
        return marker;
    }

    @Override
    public void removeMarker(@NonNull Marker marker) {
        super.removeMarker(marker);
        markers.remove(marker);
    }

    @Override
    protected boolean isContainsMarker(Marker marker) {
        return markers.contains(marker);
    }

    protected void animateCamera(CameraUpdate update) {
        if (weatherMap != null) {
            weatherMap.animateCamera(update);
        }
    }

    /**
     * Clears the selected marker of every layer on the map.
     */
    protected void deselectWeatherMapMarkers() {
        if (weatherMap != null) {
            weatherMap.deselectMarkers();
        }
    }

    public CameraPosition getCameraPosition() {
        return weatherMap.getCameraPosition();
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Falls back to fully opaque when the layer is not on a WeatherMap.
     */
    protected float getMapLayersOpacity() {
        return weatherMap != null ? weatherMap.getLayersOpacity() : 1.0f;
    }

    public float getOpacity() {
        return opacity;
    }

    public Projection getProjection() {
        return weatherMap.getProjection();
    }

    /**
     * Uses the system display density, not the density of this layer's context.
     */
    public float getScale() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    protected VisibleRegion getVisibleRegion() {
        return getProjection().getVisibleRegion();
    }

    public LatLngBounds getVisibleRegionBounds() {
        return getVisibleRegion().latLngBounds;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isUseInfoWindow() {
        return useInfoWindow;
    }

    public void refresh() {
        onRefresh();
    }

    /**
     * Clamps to 0..1, so 1.5 becomes 1, and runs the opacity hook on every call.
     */
    public void setOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity) {
        this.opacity = Math.max(0.0f, Math.min(1.0f, opacity));
        onUpdateOpacity();
    }

    public void setUseInfoWindow(boolean useInfoWindow) {
        this.useInfoWindow = useInfoWindow;
    }
}
