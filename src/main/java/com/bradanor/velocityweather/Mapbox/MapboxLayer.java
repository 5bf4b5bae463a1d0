/*
 * Abstract base for layers drawn on a WeatherMapbox. load stores the map, context and options,
 * calls the subclass onCreate, and marks the layer attached. unload marks it destroyed, clears any
 * selection, calls onDestroy, and drops the references. Between those two calls, the layer tracks
 * at most one selected Feature: map clicks query rendered features in this layer's own id and
 * either select the first one or clear the selection. Most on* methods are hooks with empty or
 * false defaults for subclasses to override.
 */
package com.bradanor.velocityweather.Mapbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MapboxLayer {
    public static final String FEATURE_ID_PROPERTY = "id";
    public static final String SYMBOL_ID_PROPERTY = "symbol_id";
    public static final String SELECTED_PROPERTY = "selected";
    public static final String LAYER_ID_PROPERTY = "LAYER_ID_PROPERTY";

    public static final int MIN_ZINDEX = 0;
    public static final int MAX_ZINDEX = 1000;

    /**
     * Only unload reads this: a second unload throws. load does not check it.
     */
    int lifecycleState = 0; // 0 - created, 1 - attached to map, 2 - destroyed

    /**
     * These defaults hold only until load copies the values from the options.
     */
    protected float zIndex = 0.5f;

    protected HashMap<String, View> viewMap;
    protected MapboxLayerType layerType;
    private MapboxMap mapboxMap;

    /**
     * setOpacity clamps to 0..1, but load copies the value from the options as given.
     */
    private float opacity = 1.0f;
    private boolean useInfoWindow = false;


    @Nullable
    private Feature selectedMarker = null;
    private List<Feature> markers = new ArrayList<>();
    private Context context;
    protected WeatherMapbox weatherMap;


    /**
     * Guards unload so onDestroy runs at most once per layer.
     */
    private void checkNotUnloaded() {
        if (lifecycleState == 2) {
            throw new RuntimeException("You can't remove layer again.");
        }
    }

    protected abstract void onDestroy();

    /**
     * The fields are set before onCreate, so the subclass can use getMapboxMap and getContext
     * while creating. The state becomes attached only after onCreate returns, so an exception
     * there leaves it at 0.
     */
    void load(Context context,WeatherMapbox weatherMap, MapboxLayerOptions options) {
        Log.v("load");
        this.context = context;
        this.weatherMap = weatherMap;
        this.mapboxMap = weatherMap.map;
        this.zIndex = options.getZIndex();
        this.opacity = options.getOpacity();
        this.layerType = options.getLayerType();
        onCreate(options);
        lifecycleState = 1;
    }

    /**
     * Uses the map directly, so this works only while the layer is loaded; after unload mapboxMap
     * is null.
     */
    public Polyline addPolyline(PolylineOptions polylineOptions) {
        return mapboxMap.addPolyline(polylineOptions);
    }

    /**
     * The camera helpers check weatherMap for null, so after unload they do nothing.
     */
    protected void animateCamera(LatLng latLng, float zoom) {
        if (weatherMap != null) {
            weatherMap.animateCamera(latLng, zoom);
        }
    }
    protected void animateCamera(CameraUpdate cameraUpdate) {
        if (weatherMap != null) {
            weatherMap.animateCamera(cameraUpdate);
        }
    }

    protected void animateCamera(CameraUpdate cameraUpdate,
                                 int duration,
                                 MapboxMap.CancelableCallback callback) {
        if (weatherMap != null) {
            weatherMap.animateCamera(cameraUpdate, duration, callback);
        }
    }

    boolean hasSelectedMarker() {
        return selectedMarker != null;
    }

    /**
     * The hook is called before the field is cleared, so the subclass still receives the feature
     * being deselected.
     */
    void deselectCurrentMarker() {
        if (hasSelectedMarker()) {
            onDeselectMarker(selectedMarker);
            selectedMarker = null;
        }
    }

    void notifyOpacityChanged() {
        onUpdateOpacity();
    }

    /**
     * Unlike deselectCurrentMarker, this clears the selection without calling onDeselectMarker.
     */
    protected void deselectMarker() {
        Log.v("deselectMarker");
        if (hasSelectedMarker()) {
            selectedMarker = null;
        }
    }

    protected void onRefresh() {
    }

    /**
     * The camera zoom is truncated, so 5.8 becomes 5.
     */
    public LatLngBounds getAlignedVisibleRegion() {
        return MapboxHelper
                .getRoundedVisibleRegion(getVisibleRegionBounds(),(int) getCameraPosition().zoom);
    }

    public MapHelper.WMSMapRect getAlignedWMSMapRect() {
        return MapboxHelper
                .getRoundedVisibleWMSMapRect(getProjection(),(int) getCameraPosition().zoom);
    }

    public CameraPosition getCameraPosition() {
        return mapboxMap.getCameraPosition();
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Filters the hit test to this layer's id, so clicks only ever see this layer's own features.
     */
    protected List<Feature> getFeaturesForPoint(PointF pointF) {
        return mapboxMap.queryRenderedFeatures(pointF, getLayerId());
    }

    public abstract String getLayerId();

    public MapboxLayerType getLayerType() {
        return layerType;
    }

    /**
     * Falls back to fully opaque when the layer is not attached to a WeatherMapbox.
     */
    protected float getMapLayersOpacity() {
        if (weatherMap != null) {
            return weatherMap.getLayersOpacity();
        }
        return 1.0f;
    }

    protected MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    public float getOpacity() {
        return this.opacity;
    }

    /**
     * By default, always reports that no data is available; layers with point data override this.
     */
    public void getPointQuery(@NonNull LatLng cooridnate,
                              @NonNull PointQueryContract.Callback callback) {
        callback.onDataNotAvailable();
    }

    public Projection getProjection() {
        return mapboxMap.getProjection();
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

    protected void moveCamera(LatLng latLng, float zoom) {
        if (weatherMap != null) {
            weatherMap.moveCamera(latLng, zoom);
        }
    }

    protected void moveCamera(CameraUpdate cameraUpdate) {
        if (weatherMap != null) {
            weatherMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * When no feature is hit, the selection is cleared and false is returned, so the click is not
     * consumed. When features are hit, the first one in the query result is selected and the hook
     * decides the return value.
     */
    protected boolean onMapClick(LatLng latLng) {
        PointF pointF = mapboxMap.getProjection().toScreenLocation(latLng);
        List<Feature> featureList = getFeaturesForPoint(pointF);

        if (featureList.isEmpty()) {
            deselectCurrentMarker();
        } else {
            return selectFeature(featureList.get(0));
        }
        return false;
    }

    protected boolean onMapLongClick(LatLng latLng) {
        return false;
    }

    protected abstract void onCreate(MapboxLayerOptions layerOptions);

    protected void onCameraChange(CameraPosition position, Projection projection) {
    }

    protected void onDeselectMarker(@NonNull Feature feature) {
    }

    protected void onInfoWindowClick(Feature marker, PointF pointF, PointF pointF1) {
    }

    protected void onUpdateOpacity() {
    }

    protected boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    protected void onMarkerDragEnd(Symbol marker) {}

    protected boolean onSelectMarker(@NonNull Symbol marker) {
        return false;
    }

    protected boolean onSelectMarker(@NonNull Feature marker) {
        return false;
    }

    protected void onSelectPolygon(Polygon polygon) {

    }

    protected void onSelectPolyline(Polyline polyline) {

    }


    public void refresh() {
        Log.v("refresh");
        onRefresh();
    }

    /**
     * Deselection happens first, so onDeselectMarker sees the feature while it is still on the
     * layer. After that, the subclass removes it from the map and then from the list.
     */
    public void removeMarker(@NonNull Feature feature) {
        if (isSelectedFeature(feature)) {
            deselectCurrentMarker();
        }

        removeMarkerFromLayer(feature);
        markers.remove(feature);
    }

    protected void removeMarkerFromLayer(@NonNull Feature feature) {
    }

    protected void selectMarker(@NonNull Feature feature) {
        Log.v("selectMarker");
        selectedMarker = feature;
    }

    /**
     * Clamps out-of-range input, so 1.5 becomes 1 and -0.2 becomes 0. The hook runs on every call,
     * even when the value does not change.
     */
    public void setOpacity(@FloatRange(from = 0.0, to = 1.0f) float opacity) {
        this.opacity = Math.max(0.0f, Math.min(1.0f, opacity));
        onUpdateOpacity();
    }

    public void setUseInfoWindow(boolean useInfoWindow) {
        this.useInfoWindow = useInfoWindow;
    }

    /**
     * The state is set to destroyed before the hooks run, so a repeat call throws even if
     * onDestroy failed. References are cleared after onDestroy, so subclass cleanup can still
     * reach the map.
     */
    public void unload() {
        Log.v("unload");
        checkNotUnloaded();

        this.lifecycleState = 2;

        deselectCurrentMarker();
        onDestroy();

        this.mapboxMap = null;
        this.context = null;
        this.weatherMap = null;
    }

    /**
     * Replaces the current selection without calling onDeselectMarker for the previous feature;
     * the subclass hook supplies the return value.
     */
    boolean selectFeature(@NonNull Feature mapboxMarker) {
        selectedMarker = mapboxMarker;
        return onSelectMarker(mapboxMarker);
    }

    /**
     * Matching uses Feature.equals, not identity.
     */
    boolean isSelectedFeature(@NonNull Feature feature) {
        Feature selectedFeature = getSelectedMarker();
        return selectedFeature != null && selectedFeature.equals(feature);
    }

    @Nullable
    Feature getSelectedMarker() {
        return selectedMarker;
    }

    /**
     * Turns an Android View that is not attached to a window into a Bitmap, for example for use as
     * a map symbol image.
     */
    public static class SymbolGenerator {

        public  static Bitmap generate(@NonNull View view) {
            // An UNSPECIFIED spec lets the view take its natural size in both directions.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
            view.measure(measureSpec, measureSpec);

            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();

            // A view must be laid out before it can draw, otherwise its children have no
            // positions.
            view.layout(0, 0, measuredWidth, measuredHeight);
            // Bitmap.createBitmap throws IllegalArgumentException when the view measures 0 in
            // either direction. ARGB_8888 uses 4 bytes per pixel.
            Bitmap bitmap = Bitmap.createBitmap(
                    measuredWidth,
                    measuredHeight,
                    Bitmap.Config.ARGB_8888
            );
            // The background is cleared to transparent, so only what the view draws shows in the
            // symbol.
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        }
    }

}
