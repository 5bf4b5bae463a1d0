/*
 * Wraps a Mapbox map for weather display and routes map events, drawing order and animation
 * through one object. The constructor sets up an OkHttp client whose network interceptor adds
 * signature headers for the listed tile hosts, and installs it for Mapbox. It then locks tilt and
 * rotation and loads the style; once the style is ready it adds anchor and info-window layers,
 * creates the SymbolManager and calls the load listener. MapboxLayer objects sit in a list ordered
 * by z-index, with a separate pin layer; clicks, symbol events and camera-idle events fan out to
 * them. Raw style layers are placed by weight against one anchor layer per type, and
 * AnimationController callbacks are forwarded to an optional AnimationListener.
 */
package com.bradanor.velocityweather.Mapbox;

import android.content.Context;
import android.graphics.PointF;

import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Client.Credential;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.AnimationController;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerDataSource;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerListener;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Map.PointQuery.WeatherMapPointQuery;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;
import com.mapbox.mapboxsdk.plugins.annotation.Annotation;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolDragListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The instance is both the data source and the listener of its own AnimationController, and the
 * map's click and long-click listener. The constructor registers these roles and invalidate
 * removes them.
 */
@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})

public class WeatherMapbox implements AnimationControllerDataSource, AnimationControllerListener, MapboxMap.OnMapClickListener, MapboxMap.OnMapLongClickListener {

    // Public animation states returned by getAnimationState, which folds the controller's own
    // states into these three.
    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int STOPPED = 2;
    
    // Codes accepted by setMapType; MAP_TYPE_NONE and MAP_TYPE_BARON_LIGHT load the same style,
    // and MAP_TYPE_NORMAL loads the same style the constructor does.
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    public static final int MAP_TYPE_BARON_LIGHT = 100;
    public static final int MAP_TYPE_BARON_DARK = 101;
    // One id links three things: the info-window SymbolLayer, the layer the SymbolManager places
    // its symbols under, and the layer filter in onMapClick's rendered-feature query.
    public static final String INFO_WINDOW_LAYER_ID = "INFO_WINDOW_LAYER_ID";

    // Null until the first style finishes loading, and replaced with a fresh source every time
    // addInfoWindowLayer runs, that is, on first load and after each style change in setMapType.
    private GeoJsonSource infoWindowSource;

    // One client per instance, and it is also set process-wide through HttpRequestUtil, so
    // Mapbox's own HTTP traffic passes through signRequest.
    private final OkHttpClient httpClient;

    // Holds, for each type, the style layers placed so far with their weights, kept sorted by
    // weight. addHelperLayers seeds each list with one anchor entry of weight 0, so
    // addLayer(Layer, ...) always has a neighbour to place against.
    private final Map<MapboxLayerType, List<LayerEntry>> layerEntriesByType = new HashMap<>();

    // Only map and context are null-checked here. The load listener is called from the style
    // callback, so anything it adds finds the anchor layers, the info-window layer and the
    // SymbolManager already in place.
    public WeatherMapbox(@NonNull MapView mapView, @NonNull MapboxMap map, @NonNull Context context, @NonNull OnWeatherMapLoadListener listener) {
        Preconditions.checkNotNull(map, "map cannot be null");
        Preconditions.checkNotNull(context, "context cannot be null");

        this.map = map;
        this.mapView = mapView;
        this.context = context;
        // Passing this twice makes the controller pull animations from getAnimations and push its
        // events to the on* methods below.
        this.animationController = new AnimationController(this, this);
        WeatherMapPointQuery weatherMapPointQuery = new WeatherMapPointQuery();

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        Dispatcher dispatcher = new Dispatcher();
        // Raises OkHttp's per-host limit of 5 to 20, because tile requests go to only a few hosts
        // and would otherwise queue.
        dispatcher.setMaxRequestsPerHost(20);
        httpClient = client
                .dispatcher(dispatcher)
                .addNetworkInterceptor(chain -> signRequest(chain)).build();

        // Without this call, Mapbox would fetch styles and tiles with its own client and the
        // signature headers would never be added.
        HttpRequestUtil.setOkHttpClient(httpClient);

        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setCompassEnabled(false);

        // Each pan or zoom that comes to rest ends any running animation before layers are told
        // about the new camera, so layers do not redraw frames for a viewport that is out of date.
        cameraIdleListener = () -> {
            stopAnimation();
            notifyCameraChanged();
        };
        map.addOnCameraIdleListener(cameraIdleListener);

        map.setMaxZoomPreference(20);

        map.addOnMapClickListener(this);
        map.addOnMapLongClickListener(this);

        // A system property can override the style URI; the same expression with the same fallback
        // appears in setMapType for MAP_TYPE_NORMAL.
        map.setStyle(new Style.Builder().fromUri(System.getProperty("mobilemet.mapStyle", "https://cdnmaps.maptiles.example/styles/light/style.json")), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                // Order matters: the SymbolManager is created with INFO_WINDOW_LAYER_ID as the
                // layer to draw below, so that layer must already exist. As a result, marker
                // symbols draw underneath info windows.
                addHelperLayers(style);
                addInfoWindowLayer(style);
                symbolManager = new SymbolManager(mapView, map, style, INFO_WINDOW_LAYER_ID);
                // Markers are always drawn even when they collide, and they never push other
                // symbols aside.
                symbolManager.setIconAllowOverlap(true);
                symbolManager.setIconIgnorePlacement(true);
                // Every regular layer sees the clicked symbol, then the pin layer; returning true
                // tells the SymbolManager the click was consumed.
                symbolManager.addClickListener(new OnSymbolClickListener() {
                    @Override
                    public boolean onAnnotationClick(Symbol annotation) {
                        Symbol symbol = (Symbol) annotation;
                        for (MapboxLayer layer : layers) {
                            layer.onSelectMarker(symbol);
                        }
                        if (pinLayer != null) {
                            pinLayer.onSelectMarker(symbol);
                        }
                        return true;
                    }
                });

                // Drag start and drag progress are ignored; only drag end is delivered, and only
                // to the regular layers, not to the pin layer.
                symbolManager.addDragListener(new OnSymbolDragListener() {
                    @Override
                    public void onAnnotationDrag(Symbol annotation) {
                        Symbol symbol = (Symbol) annotation;
                    }

                    @Override
                    public void onAnnotationDragFinished(Symbol annotation) {
                        Symbol symbol = (Symbol) annotation;
                        for (MapboxLayer layer : layers) {
                            layer.onMarkerDragEnd(symbol);
                        }
                    }

                    @Override
                    public void onAnnotationDragStarted(Symbol annotation) {
                        Symbol symbol = (Symbol) annotation;
                    }
                });

                // This runs only after a successful style load, so the listener never gets a map
                // without its style.
                listener.onMapLoaded(WeatherMapbox.this);
            }
        });
    }

    // The insertion index is the count of leading layers whose z-index is strictly lower, so a new
    // layer goes before existing layers of equal z. Example: z values [1, 3, 3, 5] with a new z of
    // 3 give index 1. Any exception from instantiation or load is printed and null is returned; in
    // that case the layer is not added. Any running animation is stopped first.
    @SuppressWarnings("unchecked")
    public  <T extends MapboxLayer> T addLayer(@NonNull Class<T> layerClass, @NonNull MapboxLayerOptions layerOptions) {
        Preconditions.checkNotNull(layerClass, "layerClass cannot be null");
        Preconditions.checkNotNull(layerOptions, "layerOptions cannot be null");

        Log.v("addLayer - " + layerClass.toString());
        stopAnimation();
        int index = 0;
        float layerZIndex = layerOptions.getZIndex();

        for (MapboxLayer layer : layers) {
            if (layer.getZIndex() < layerZIndex) {
                index++;
            } else {
                break;
            }
        }
        try {
            // newInstance requires an accessible no-argument constructor on layerClass, or it
            // throws into the catch below.
            T layer = layerClass.newInstance();
            layer.load(this.context, this, layerOptions);
            // The layer is inserted only after load returns, so a layer that failed to load never
            // sits in the list.
            layers.add(index, layer);
            return layer;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    // The pin layer is kept outside the layers list. Clicks, long clicks and symbol clicks reach
    // it, but it gets no z-ordering, camera, opacity, animation, clear or drag-end handling. A new
    // call replaces the reference.
    @SuppressWarnings("unchecked")
    public  <T extends MapboxLayer> T addPinLayer(@NonNull Class<T> layerClass, @NonNull MapboxLayerOptions layerOptions) {
        Preconditions.checkNotNull(layerClass, "layerClass cannot be null");
        Preconditions.checkNotNull(layerOptions, "layerOptions cannot be null");

        try {
            T layer = layerClass.newInstance();
            layer.load(context, this, layerOptions);
            pinLayer = layer;
            return layer;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    // Like every camera method here, this stops the animation first and does nothing for a null
    // target. With no duration given, Mapbox's default animation time is used.
    public void animateCamera(com.mapbox.mapboxsdk.geometry.LatLng latLng, float zoom) {
        stopAnimation();
        if (map != null && latLng != null) {
            CameraUpdate newLatLngZoom = CameraUpdateFactory
                    .newLatLngZoom(latLng, zoom);
            map.animateCamera(newLatLngZoom);
        }
    }

    // Fixed 200 ms duration with no callback.
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 200, null);
    }

    // Fixed 200 ms duration, passing the caller's callback through.
    public void animateCamera(com.mapbox.mapboxsdk.geometry.LatLng latLng, float zoom, MapboxMap.CancelableCallback callback) {
        animateCamera(latLng, zoom, 200, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, MapboxMap.CancelableCallback callback) {
        stopAnimation();
        if (map != null && update != null) {
            map.animateCamera(update, durationMs, callback);
        }
    }

    public void animateCamera(com.mapbox.mapboxsdk.geometry.LatLng latLng, float zoom, int durationMs, MapboxMap.CancelableCallback callback) {
        stopAnimation();
        if (map != null && latLng != null) {
            CameraUpdate newLatLngZoom = CameraUpdateFactory
                    .newLatLngZoom(latLng, zoom);
            map.animateCamera(newLatLngZoom, durationMs, callback);
        }
    }

    // Switches back to MAP_TYPE_NORMAL, which reloads the style only if the type differs. It then
    // unloads every regular layer and empties the list. The pin layer and the info-window features
    // are left in place.
    public void clear() {
        Log.v("clear");
        setMapType(MAP_TYPE_NORMAL);
        Log.v("removeAllLayers");
        stopAnimation();
        // All layers are unloaded first and then removed in one call, so the list is never changed
        // while it is being iterated.
        List<MapboxLayer> layerToRemove = new ArrayList<>();

        for (MapboxLayer layer : layers) {
            layer.unload();
            layerToRemove.add(layer);
        }

        layers.removeAll(layerToRemove);
    }

    // The features stay in the list, but with selected set to false the info-window layer's filter
    // hides all of them once the whole collection is pushed again.
    public void deselectMarkers() {
        for (Feature feature : infoWindowFeatures) {
            feature.addBooleanProperty("selected", false);
        }
        infoWindowSource.setGeoJson(FeatureCollection.fromFeatures(infoWindowFeatures));
    }

    // PREPARE is reported as PLAYING, so callers see playback as started while frames are still
    // being prepared; any unmatched controller state maps to STOPPED.
    @AnimationState
    public int getAnimationState() {
        int animationControllerState = animationController.getAnimationState();
        switch (animationControllerState) {
            case AnimationController.PLAYING:
                return PLAYING;
            case AnimationController.PAUSED:
                return PAUSED;
            case AnimationController.PREPARE:
                return PLAYING;
        }
        return STOPPED;
    }

    @Override
    public List<Animation> getAnimations(AnimationController animationController) {
        List<Animation> animations = new ArrayList<>();

        Iterator<MapboxLayer> it = layers.iterator();
        while (it.hasNext()) {
            MapboxLayer layer = it.next();
            if (layer instanceof MapboxAnimationLayer) {
                Animation animation = ((MapboxAnimationLayer) layer).getAnimation();
                if (animation == null) {
                    continue;
                }
                animations.add(animation);
            }
        }

        return animations;
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    // The match is on exact class, so subclasses of targetLayerClass are left out; the cast holds
    // because the classes are equal.
    public <T extends MapboxLayer> List<T> getLayersByType(Class<T> targetLayerClass) {
        List<T> layerSublist = new ArrayList<>();

        Iterator<MapboxLayer> it = layers.iterator();
        while (it.hasNext()) {
            MapboxLayer layer = it.next();
            if (layer.getClass() == targetLayerClass) {
                layerSublist.add((T) layer);
            }
        }
        return layerSublist;
    }

    public MapboxMap getMap() {
        return map;
    }

    @MapType
    public int getMapType() {
        return mapType;
    }

    public MapView getMapView() {
        return mapView;
    }

    public Projection getProjection() {
        return map.getProjection();
    }

    // Null until the first style load completes.
    public SymbolManager getSymbolManager() {
        return symbolManager;
    }

    // True only if some animation layer has a non-null animation that is not a DependedAnimation.
    // Layers whose only animations are dependent therefore cannot start playback through
    // startAnimation.
    public boolean hasAnimations() {
        boolean hasAnimations = false;

        Iterator<MapboxLayer> it = layers.iterator();
        while (it.hasNext()) {
            MapboxLayer layer = it.next();
            if (layer instanceof MapboxAnimationLayer) {
                Animation animation = ((MapboxAnimationLayer) layer).getAnimation();
                if ((animation != null) && !(animation instanceof DependedAnimation)) {
                    hasAnimations = true;
                    break;
                }
            }
        }

        return hasAnimations;
    }

    // The match uses Feature.equals, unlike showInfoWindow, which matches by id. Only the first
    // equal feature is deselected, and nothing is pushed if none matches.
    public void hideInfoWindow(Feature feature) {
        Iterator<Feature> it = infoWindowFeatures.iterator();
        while (it.hasNext()) {
            Feature infoWindowFeature = it.next();
            if (infoWindowFeature.equals(feature)) {
                infoWindowFeature.addBooleanProperty("selected", false);
                infoWindowSource.setGeoJson(FeatureCollection.fromFeatures(infoWindowFeatures));
                break;
            }
        }
    }

    // Detaches from the map and drops the listeners, controller and context. Every method that
    // goes through animationController, such as stopAnimation and so every camera move and layer
    // change, needs it set, so no further calls should follow. Regular layers are not unloaded
    // here.
    public void invalidate() {
        Log.v("invalidate");
        animationListener = null;
        if (symbolManager != null) {
            symbolManager.onDestroy();
        }
        if (map != null) {
            map.removeOnCameraIdleListener(cameraIdleListener);
            map.removeOnMapClickListener(this);
            map.removeOnMapLongClickListener(this);
            map.clear();
        }
        animationController = null;
        clickListener = null;
        longClickListener = null;
        context = null;
    }

    // Finds the first feature whose numeric symbol_id property equals the argument. It is visible
    // only when that feature's selected property is true; a missing feature or a missing property
    // gives false.
    public boolean isInfoWindowVisible(long vwSymbolId) {
        boolean visible = false;

        Iterator<Feature> it = infoWindowFeatures.iterator();
        while (it.hasNext()) {
            Feature infoWindowFeature = it.next();
            Number symbolId = infoWindowFeature.getNumberProperty("symbol_id");
            if (symbolId != null && symbolId.longValue() == vwSymbolId) {
                Boolean selected = infoWindowFeature.getBooleanProperty("selected");
                visible = selected == null ? false : selected.booleanValue();
                break;
            }
        }

        return visible;
    }

    // Instant camera jump, with the same stop-first and null-skip rules as animateCamera.
    public void moveCamera(com.mapbox.mapboxsdk.geometry.LatLng latLng, float zoom) {
        stopAnimation();
        if (map != null && latLng != null) {
            CameraUpdate newLatLngZoom = CameraUpdateFactory
                    .newLatLngZoom(latLng, zoom);
            map.moveCamera(newLatLngZoom);
        }
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        if (map != null && update != null) {
            map.moveCamera(update);
        }
    }

    // Each controller callback below is passed on with this object in place of the controller, and
    // only when an AnimationListener is set.
    @Override
    public void onAnimationLoadingFinish(AnimationController animationController) {
        if (animationListener != null) {
            animationListener.onAnimationLoadingFinish(this);
        }
    }

    @Override
    public void onAnimationLoadingProgressChanged(AnimationController animationController, int loadedAnimationFrames, int totalAnimationFrames) {
        if (animationListener != null) {
            animationListener.onAnimationLoadingProgressChanged(this, loadedAnimationFrames, totalAnimationFrames);
        }
    }

    @Override
    public void onAnimationLoadingStart(AnimationController animationController) {
        if (animationListener != null) {
            animationListener.onAnimationLoadingStart(this);
        }
    }

    // Not forwarded: getAnimationState already reports PREPARE as PLAYING.
    @Override
    public void onAnimationPrepare(AnimationController animationController) {
    }

    @Override
    public void onAnimationProgressChanged(AnimationController animationController, Date currentValidTime, int frameNumber) {
        if (animationListener != null) {
            animationListener.onAnimationProgressChanged(this, currentValidTime, frameNumber);
        }
    }

    @Override
    public void onAnimationStart(AnimationController animationController) {
        if (animationListener != null) {
            animationListener.onAnimationStart(this);
        }
    }

    @Override
    public void onAnimationStop(AnimationController animationController) {
        if (animationListener != null) {
            animationListener.onAnimationStop(this);
        }
    }

    // Converts the tap to a screen point and hit-tests only the info-window layer. On a hit, the
    // first feature is passed to each layer and then the pin layer, with both the tap point and
    // the marker's screen point. On a miss, all windows are deselected and the tap goes to the
    // layers. The client listener is called in both cases. Returning false lets Mapbox keep
    // calling its other click listeners.
    @Override
    public boolean onMapClick(@NonNull com.mapbox.mapboxsdk.geometry.LatLng latLng) {
        PointF point = map.getProjection().toScreenLocation(latLng);
        List<Feature> clickedFeatureList = map.queryRenderedFeatures(point,
                INFO_WINDOW_LAYER_ID);
        if (!clickedFeatureList.isEmpty()) {

            Feature feature = clickedFeatureList.get(0);
            Projection projection = map.getProjection();

            // The cast needs every feature passed to showInfoWindow to have Point geometry.
            Point markerPosition = (Point) feature.geometry();

            PointF markerPoint = projection.toScreenLocation(new com.mapbox.mapboxsdk.geometry.LatLng(markerPosition.latitude(), markerPosition.longitude()));
            for (MapboxLayer layer : layers) {
                layer.onInfoWindowClick(feature, point, markerPoint);
            }
            if (pinLayer != null) {
                pinLayer.onInfoWindowClick(feature, point, markerPoint);
            }
        } else {
            deselectMarkers();
            boolean handled = false;
            // Обрабатываем слои
            for (MapboxLayer layer : layers) {
                // Every layer is still called after one of them reports the click handled; the
                // flag only decides whether the pin layer is offered it.
                if (layer.onMapClick(latLng)) {
                    handled = true;
                }
            }
            // Обрабатываем точку
            if (!handled && pinLayer != null) {
                pinLayer.onMapClick(latLng);
            }
        }

        if (clickListener != null) {
            clickListener.onWeatherMapClick(latLng);
        }

        return false;
    }

    // The client listener runs first here, the reverse of onMapClick. The pin layer gets the long
    // click only if no regular layer returned true.
    @Override
    public boolean onMapLongClick(@NonNull com.mapbox.mapboxsdk.geometry.LatLng latLng) {
        if (longClickListener != null) {
            longClickListener.onWeatherMapLongClick(latLng);
        }

        boolean handled = false;
        // Отдаём слоям
        for (MapboxLayer layer : layers) {
            if (layer.onMapLongClick(latLng)) {
                handled = true;
            }
        }

        // Отдаём точке
        if (!handled) {
            if (pinLayer != null) {
                pinLayer.onMapLongClick(latLng);
            }
        }
        return false;
    }

    public void pauseAnimation() {
        animationController.pauseAnimation();
    }

    // unload is called even if the layer is not in the list, and any running animation is stopped
    // before it.
    public void removeLayer(@NonNull MapboxLayer layer) {
        Preconditions.checkNotNull(layer, "layer cannot be null");

        Log.v("removeAllLayers - " + layer.toString());
        stopAnimation();
        layer.unload();
        layers.remove(layer);
    }

    // Runs through getStyle's callback, so it waits for the style to finish loading. The id's
    // weight entry is dropped under all three types.
    public void removeLayerWithId(String layerId) {
        map.getStyle(style -> removeLayerByIdFromStyle(layerId, style));
    }

    // Removes every style layer whose id contains the given text, along with the matching weight
    // entries of all three types.
    public void removeLayerWithSubstringId(String layerId) {
        map.getStyle(style -> removeLayersContaining(layerId, style));
    }

    // Stops the animation before removing; the controller is stopped again only if at least one
    // layer was removed.
    public <T extends MapboxLayer> void removeLayersByType(Class<T> targetLayerClass) {
        Log.v("removeAllLayers - " + targetLayerClass.toString());
        stopAnimation();
        List<T> layerSublist = getLayersByType(targetLayerClass);

        if (!layerSublist.isEmpty()) {
            for (T layer : layerSublist) {
                layer.unload();
                layers.remove(layer);
            }
            animationController.stopAnimation();
        }
    }

    // Deferred until the style is loaded; an id with no source is ignored.
    public void removeSourceWithId(String sourceId) {
        map.getStyle(style -> {
            Source source = style.getSource(sourceId);
            if (source != null) {
                style.removeSource(source);
            }
        });
    }

    public void removeSourceWithSubstringId(String sourceId) {
        map.getStyle(style -> removeSourcesContaining(sourceId, style));
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    // Passes the 0 to 100 percentage straight to the controller.
    public void setAnimationProgress(@IntRange(from = 0, to = 100) int progressPercent) {
        this.animationController.setAnimationProgress(progressPercent);
    }

    // Writes the controller's field directly; there is no range check here.
    public void setAnimationStep(int animationStep) {
        this.animationController.animationStep = animationStep;
    }

    public void setDwellPeriod(int dwellPeriod) {
        this.animationController.dwellPeriod = dwellPeriod;
    }

    // Clamps the value: 1.5 becomes 1 and -0.2 becomes 0. Each regular layer is notified and can
    // read the value through getLayersOpacity; the pin layer is not notified.
    public void setLayersOpacity(@FloatRange(from = 0, to = 1) float alpha) {
        layersOpacity = Math.max(0, Math.min(1, alpha));
        for (MapboxLayer layer : layers) {
            layer.notifyOpacityChanged();
        }
    }

    // A new style drops runtime layers and sources, so once it loads, the anchor and info-window
    // layers are rebuilt and the saved features pushed again. addHelperLayers also replaces the
    // weight lists, so entries from the old style are gone.
    public void setMapType(@MapType int type) {
        if (this.getMapType() == type) {
            return;
        }
        Log.v("setMapType - " + type);

        switch (type) {
            case MAP_TYPE_NONE:
                map.setStyle("mapbox://styles/mapbox/light-v10");
                break;
            case MAP_TYPE_NORMAL:
                map.setStyle(new Style.Builder().fromUri(System.getProperty("mobilemet.mapStyle", "https://cdnmaps.maptiles.example/styles/light/style.json")));
                break;
            case MAP_TYPE_SATELLITE:
                map.setStyle("mapbox://styles/mapbox/satellite-v9");
                break;
            case MAP_TYPE_HYBRID:
                map.setStyle("mapbox://styles/mapbox/satellite-streets-v11");
                break;
            case MAP_TYPE_TERRAIN:
                map.setStyle("mapbox://styles/mapbox/outdoors-v11");
                break;
            case MAP_TYPE_BARON_LIGHT:
                map.setStyle("mapbox://styles/mapbox/light-v10");
                break;
            case MAP_TYPE_BARON_DARK:
                map.setStyle("mapbox://styles/mapbox/dark-v10");
                break;
        }
        map.getStyle(style -> {
            addHelperLayers(style);
            addInfoWindowLayer(style);
            infoWindowSource.setGeoJson(FeatureCollection.fromFeatures(infoWindowFeatures));
        });
        // The type is recorded at once, before the new style has finished loading.
        mapType = type;
    }

    public void setOnWeatherMapClickListener(OnWeatherMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnWeatherMapLongClickListener(OnWeatherMapLongClickListener listener) {
        longClickListener = listener;
    }

    // Only affects how the map frames the camera; layers are not notified.
    public void setPadding(int left, int top, int right, int bottom) {
        map.setPadding(left, top, right, bottom);
    }

    public void setScrollGesturesEnabled(boolean scrollGesturesEnabled) {
    }

    // First marks every other feature, by id, as not selected. Then the feature with the same id
    // is replaced in place, or the new one is appended. Example: the list [A, B] and a new B' with
    // B's id become [A, B'] with A unselected. The given feature's own selected property decides
    // whether it shows. Every feature in the list must have a non-null id, because id().equals is
    // called on it.
    public void showInfoWindow(Feature feature) {
        for (Feature f : infoWindowFeatures) {
            String id = f.id();
            if (!id.equals(feature.id())) {
                f.addBooleanProperty("selected", false);
            }
        }

        boolean existed = false;
        for (Feature f : infoWindowFeatures) {
            if (f.id().equals(feature.id())) {
                int idx = infoWindowFeatures.indexOf(f);
                infoWindowFeatures.set(idx, feature);
                infoWindowSource.setGeoJson(FeatureCollection.fromFeatures(infoWindowFeatures));
                existed = true;
                break;
            }
        }

        if (!existed) {
            infoWindowFeatures.add(feature);
            infoWindowSource.setGeoJson(FeatureCollection.fromFeatures(infoWindowFeatures));
        }
    }

    // Returns false without touching the controller when hasAnimations finds nothing that can play
    // on its own.
    public boolean startAnimation() {
        if (!hasAnimations()) {
            return false;
        }
        animationController.startAnimation();
        return true;
    }

    public void stopAnimation() {
        animationController.stopAnimation();
    }

    // Any source whose id contains the given text is removed.
    private static void removeSourcesContaining(String containedString, Style style) {
        for (Source source : style.getSources()) {
            if (source.getId().contains(containedString)) {
                style.removeSource(source);
            }
        }
    }

    // A signature is computed from the shared access key and secret for every request. If signing
    // throws SignatureException, the request goes out unchanged. Only hosts that exactly match an
    // entry in the comma-separated host list get the key, signature and timestamp headers; the
    // list is split on commas without trimming.
    private static Response signRequest(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        String domain = request.url().host();

        Credential credential = new Credential();
        Credential.BaronSignature baronSignature;

        try {
            baronSignature = credential.getBaronSignature(SDKConfiguration.getSharedAccessKey(), SDKConfiguration.getSharedAccessKeySecret());
        } catch (SignatureException ex) {
            return chain.proceed(request);
        }

        if (Arrays.asList(System.getProperty("mobilemet.mapTileHosts", "vmaps.maptiles.example,cdnmaps.maptiles.example").split(",")).contains(domain)) {
            Request signedRequest = request
                    .newBuilder()
                    .header("x-vw-key", SDKConfiguration.getSharedAccessKey())
                    .header("x-vw-sig", baronSignature.getSig())
                    .header("x-vw-ts", Long.toString(baronSignature.getTs()))
                    .build();

            return chain.proceed(signedRequest);
        }

        return chain.proceed(request);
    }

    // Creates three empty FillLayers as anchors. filledData goes under the lake layer if present,
    // otherwise at fixed index 17, and the water-offset layer is moved under filledData. lineData
    // and pointData go under the annotations layer; without it, lineData goes at the
    // second-to-last index with pointData just above. In both cases pointData ends up directly
    // above lineData. Each anchor is then recorded with weight 0.
    private void addHelperLayers(Style style) {
        Source helperSource = new GeoJsonSource("helper_source");
        Layer filledDataLayer = new FillLayer("filledData", helperSource.getId());
        Layer lineDataLayer = new FillLayer("lineData", helperSource.getId());
        Layer pointDataLayer = new FillLayer("pointData", helperSource.getId());

        Layer waterLakesLayer = style.getLayer("waterway-lakes");
        Layer waterOffsetLayer = style.getLayer("water-offset");
        if (waterLakesLayer != null) {
            style.addLayerBelow(filledDataLayer, "waterway-lakes");
        } else {
            style.addLayerAt(filledDataLayer, 17);
        }

        // A layer must be removed before it can be added again at a new position, so the
        // water-offset layer is taken out and put back under filledData, keeping weather fills
        // above it.
        if (waterOffsetLayer != null) {
            style.removeLayer(waterOffsetLayer);
            style.addLayerBelow(waterOffsetLayer, filledDataLayer.getId());
        }

        Layer annotationsLayer = style.getLayer("com.mapbox.annotations.points");
        if (annotationsLayer != null) {
            style.addLayerBelow(lineDataLayer, annotationsLayer.getId());
            style.addLayerBelow(pointDataLayer, annotationsLayer.getId());
        } else {
            style.addLayerAt(lineDataLayer, style.getLayers().size() - 1);
            style.addLayerAbove(pointDataLayer, lineDataLayer.getId());
        }

        List<LayerEntry> filledDataLayerEntries = new ArrayList<>();
        filledDataLayerEntries.add(new LayerEntry(filledDataLayer, MapboxLayerType.FilledData, 0));
        List<LayerEntry> lineDataLayerEntries = new ArrayList<>();
        lineDataLayerEntries.add(new LayerEntry(lineDataLayer, MapboxLayerType.LineData, 0));
        List<LayerEntry> pointDataLayerEntries = new ArrayList<>();
        pointDataLayerEntries.add(new LayerEntry(pointDataLayer, MapboxLayerType.PointData, 0));

        layerEntriesByType.put(MapboxLayerType.FilledData, filledDataLayerEntries);
        layerEntriesByType.put(MapboxLayerType.LineData, lineDataLayerEntries);
        layerEntriesByType.put(MapboxLayerType.PointData, pointDataLayerEntries);
    }

    // Each call makes a new source. The icon image comes from each feature's id property. Features
    // whose LOCATION_PIN_FLAG is true are anchored at the bottom with offset (-5, -30); all others
    // are anchored bottom-left with offset (-20, -10). The filter draws only features whose
    // selected is true, so hiding a window just means clearing that flag.
    private void addInfoWindowLayer(Style style) {
        String sourceId = "INFO_WINDOW_SOURCE_ID";
        infoWindowSource = new GeoJsonSource(sourceId);
        style.addSource(infoWindowSource);
        SymbolLayer layer = new SymbolLayer(INFO_WINDOW_LAYER_ID, sourceId);
        layer.withProperties(
                PropertyFactory.iconImage("{id}"),
                PropertyFactory.iconAnchor(Expression.switchCase(Expression.toBool(Expression.get("LOCATION_PIN_FLAG")), Expression.literal("bottom"), Expression.literal("bottom-left"))),
                PropertyFactory.iconOffset(Expression.switchCase(Expression.toBool(Expression.get("LOCATION_PIN_FLAG")), Expression.literal(new Float[]{-5.0f, -30.0f}), Expression.literal(new Float[]{-20.0f, -10.0f}))),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true)
        ).withFilter(Expression.eq(Expression.get("selected"), true));
        style.addLayer(layer);
    }

    /* Убираем все layers, содержащие containedString в имени */
    private void removeLayersContaining(String containedString, Style style) {
        // Removes matching style layers first, then the weight entries with the same substring in
        // every type.
        for (Layer layer : style.getLayers()) {
            if (layer.getId().contains(containedString)) {
                style.removeLayer(layer);
            }
        }
        removeLayerEntriesContaining(containedString, MapboxLayerType.FilledData);
        removeLayerEntriesContaining(containedString, MapboxLayerType.LineData);
        removeLayerEntriesContaining(containedString, MapboxLayerType.PointData);
    }

    /* Убираем все entries с выбранным типом, содержащие containedString в имени */
    private void removeLayerEntriesContaining(@NonNull String containedString, @NonNull MapboxLayerType layerType) {
        // Removal goes through the iterator, so the list can be changed while it is being walked;
        // a type with no list is skipped.
        List<LayerEntry> layerEntryList = layerEntriesByType.get(layerType);
        if (layerEntryList != null) {
            Iterator<LayerEntry> iterator = layerEntryList.iterator();
            while (iterator.hasNext()) {
                LayerEntry layer = iterator.next();
                if (layer.layerId.contains(containedString)) {
                    iterator.remove();
                }
            }
        }
    }

    /* Убираем layer вместе с layer entry */
    private void removeLayerFromStyle(Layer layer, MapboxLayerType layerType, Style style) {
        // Unlike removeLayerByIdFromStyle, only the given type's entries are cleaned up. A layer
        // missing from the style still has its entry removed.
        Layer styleLayer = style.getLayer(layer.getId());
        if (styleLayer != null) {
            style.removeLayer(styleLayer);
        }
        // удаляем и entry
        removeLayerEntriesWithId(layer.getId(), layerType);
    }

    /* Убираем layer по ID вместе с layer entry */
    private void removeLayerByIdFromStyle(String layerId, Style style) {
        // The id is removed from all three types because the caller does not give a type.
        Layer styleLayer = style.getLayer(layerId);
        if (styleLayer != null) {
            style.removeLayer(styleLayer);
        }
        // удаляем и entry
        removeLayerEntriesWithId(layerId, MapboxLayerType.FilledData);
        removeLayerEntriesWithId(layerId, MapboxLayerType.LineData);
        removeLayerEntriesWithId(layerId, MapboxLayerType.PointData);
    }

    /* Убираем все entries с выбранным типом, равные layerId */
    private void removeLayerEntriesWithId(@NonNull String layerId, @NonNull MapboxLayerType layerType) {
        // Uses exact id equality, where removeLayerEntriesContaining uses a substring match.
        List<LayerEntry> layerEntryList = layerEntriesByType.get(layerType);
        if (layerEntryList != null) {
            Iterator<LayerEntry> iterator = layerEntryList.iterator();
            while (iterator.hasNext()) {
                LayerEntry layer = iterator.next();
                if (layer.layerId.equals(layerId)) {
                    iterator.remove();
                }
            }
        }
    }

    // Needs the list for layerType to exist, so call this only after a style load has seeded it. A
    // layer id already recorded is ignored. Collections.sort is stable, so an entry of equal
    // weight lands after existing ones, the weight-0 anchor included. Example: [anchor 0, A 2]
    // plus B at weight 1 sorts to [anchor, B, A], and B goes above the anchor. This reads
    // map.getStyle() directly, while removeLayer waits for the style.
    public void addLayer(Layer layer, MapboxLayerType layerType, float weight) {
        List<LayerEntry> layerEntryList = layerEntriesByType.get(layerType);

        // Чтобы не было двух одинаковых entries
        for (LayerEntry entry : layerEntryList) {
            if (entry.layerId.equals(layer.getId())) {
                return;
            }
        }

        LayerEntry newEntry = new LayerEntry(layer, layerType, weight);
        layerEntryList.add(newEntry);

        // Сортируем по весу
        Collections.sort(layerEntryList, (l1, l2) -> Float.compare(l1.weight, l2.weight));

        // Находим на один меньший (ниже) слой для вставки
        int newEntryIndex = layerEntryList.indexOf(newEntry);
        if (newEntryIndex == 0) {
            // The lowest entry has no neighbour below it, so it is placed under the next entry
            // instead; this needs a second entry, which the anchor provides.
            map.getStyle().addLayerBelow(layer, layerEntryList.get(1).layerId);
            return;
        }
        LayerEntry lowerLayerEntry = layerEntryList.get(newEntryIndex - 1);

        // Добавляем на карту
        map.getStyle().addLayerAbove(layer, lowerLayerEntry.layerId);
    }

    // Runs once the style is loaded, removing the layer and its entry under the given type only.
    public void removeLayer(Layer layer, MapboxLayerType layerType) {
        map.getStyle(style -> removeLayerFromStyle(layer, layerType, style));
    }

    // Package-private so layers in this package can read the current opacity.
    float getLayersOpacity() {
        return layersOpacity;
    }

    // The camera position and projection are read again for each layer.
    private void notifyCameraChanged() {
        Log.v("notifyCameraChanged");

        Iterator<MapboxLayer> it = layers.iterator();
        while (it.hasNext()) {
            MapboxLayer layer = it.next();
            layer.onCameraChange(getCameraPosition(), getProjection());
        }
    }

    // Ordered by ascending z-index through addLayer's insertion. The same order decides click
    // delivery and the order in which animations are collected.
    private final List<MapboxLayer> layers = new ArrayList<>();
    // The only copy of the info-window data; the source is rebuilt from it after every change and
    // after each style switch.
    private List<Feature> infoWindowFeatures = new ArrayList<>();

    private OnWeatherMapClickListener clickListener;
    private OnWeatherMapLongClickListener longClickListener;

    // Protected so subclasses can reach the map and its view directly.
    protected final MapboxMap map;

    protected final MapView mapView;

    private Context context;
    private AnimationController animationController;
    private AnimationListener animationListener;

    private SymbolManager symbolManager;

    private float layersOpacity = 1;
    // Starts as MAP_TYPE_NORMAL to match the style the constructor loads, so an early
    // setMapType(MAP_TYPE_NORMAL) does nothing.
    private int mapType = MAP_TYPE_NORMAL;

    // Null until addPinLayer succeeds; every use checks for null.
    private MapboxLayer pinLayer;

    private MapboxMap.OnCameraIdleListener cameraIdleListener;


    // Source-only annotation so lint checks that callers use only the three state constants.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLAYING, PAUSED, STOPPED})
    public @interface AnimationState {
    }

    // Restricts setMapType arguments and getMapType results to the map-type constants.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MAP_TYPE_NONE, MAP_TYPE_NORMAL, MAP_TYPE_SATELLITE, MAP_TYPE_TERRAIN,
            MAP_TYPE_HYBRID, MAP_TYPE_BARON_LIGHT, MAP_TYPE_BARON_DARK})
    public @interface MapType {
    }

    // Stores only the layer id, not the Layer object, so entries compare to style layers by id
    // alone.
    private class LayerEntry {
        public String layerId;
        public MapboxLayerType layerType;
        public float weight;

        public LayerEntry(Layer layer, MapboxLayerType layerType, float weight) {
            this.layerId = layer.getId();
            this.layerType = layerType;
            this.weight = weight;
        }

        @Override
        public String toString() {
            return "MapboxLLLayer{" +
                    " layerId=" + layerId +
                    ", type=" + layerType +
                    ", weight=" + weight +
                    '}';
        }
    }

    // Mirrors the controller's callbacks but passes this WeatherMapbox instead of the controller;
    // there is no prepare event.
    public interface AnimationListener {

        void onAnimationLoadingFinish(WeatherMapbox weatherMap);

        void onAnimationLoadingProgressChanged(WeatherMapbox weatherMap, int loadedAnimationFrames, int totalAnimationFrames);

        void onAnimationLoadingStart(WeatherMapbox weatherMap);

        void onAnimationProgressChanged(WeatherMapbox weatherMap, Date currentValidTime, int frameNumber);

        void onAnimationStart(WeatherMapbox weatherMap);

        void onAnimationStop(WeatherMapbox weatherMap);
    }

    // Called once, from the constructor's style-load callback, after the SymbolManager exists.
    public interface OnWeatherMapLoadListener {
        void onMapLoaded(WeatherMapbox weatherMapbox);
    }

    // Called for every map click, whether or not an info window was hit.
    public interface OnWeatherMapClickListener {
        void onWeatherMapClick(com.mapbox.mapboxsdk.geometry.LatLng latLng);
    }

    // Called for every long click, before the layers see it.
    public interface OnWeatherMapLongClickListener {
        void onWeatherMapLongClick(com.mapbox.mapboxsdk.geometry.LatLng latLng);
    }

    public interface OnWeatherMapProductInstancesListener {

        void onProductInstancesUpdate(MapboxLayer weatherLayer, List<ProductInstance> productInstances);
    }

    public interface OnWeatherMapTrackingModeChangeListener {

        void onTrackingModeChange(boolean trackingStarted);
    }

    public interface PointQueriesCallback {

        void onDataNotAvailable();

        void onPointQueriesLoaded(List<PointQuery> pointQueries);
    }
}
