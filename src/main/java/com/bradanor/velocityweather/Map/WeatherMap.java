/*
 * Weather map on a GoogleMap. It keeps the layers ordered by zIndex, passes camera idles to every
 * layer, and hands marker clicks, info windows and info-window clicks to the layer that added the
 * marker (a marker click first clears the selection on every layer). Map clicks and long clicks go
 * to every layer. Animation runs through an AnimationController fed by the animation layers; any
 * camera move or layer change stops it.
 */
package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.AnimationController;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerDataSource;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerListener;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherMap implements AnimationControllerDataSource, AnimationControllerListener {

    /**
     * Package-private, so other classes in this package can reach the GoogleMap directly.
     */
    final GoogleMap map;
    /**
     * Passed to layers and to their info windows; invalidate sets it to null.
     */
    private Context context;
    private AnimationController animationController;
    private AnimationListener animationListener;
    private final List<Layer> layers = new ArrayList<>();
    /**
     * One opacity shared by all layers, kept within 0..1 and read through getLayersOpacity.
     */
    private float layersOpacity = 1;

    public WeatherMap(@NonNull GoogleMap map, @NonNull Context context) {
        this.map = Preconditions.checkNotNull(map, "map cannot be null");
        this.context = Preconditions.checkNotNull(context, "context cannot be null");
        // The map serves as both data source, supplying animations through getAnimations, and
        // listener, receiving the events it passes on.
        this.animationController = new AnimationController(this, this);

        // Layers draw north-up tiles and frames, so the map is kept flat and unrotated.
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setCompassEnabled(false);

        // Each idle stops the animation, then gives every layer the current camera position and
        // projection.
        map.setOnCameraIdleListener(() -> {
            stopAnimation();
            // The loop runs over a copy, so a layer that adds or removes layers in its callback
            // cannot cause a ConcurrentModificationException.
            for (Layer layer : new ArrayList<>(layers)) {
                layer.onCameraChange(getCameraPosition(), getProjection());
            }
        });
        map.setOnMarkerClickListener(marker -> {
            Layer layer = getLayerOfMarker(marker);
            if (layer == null) {
                // Returning false for a marker no layer claims lets GoogleMap run its default
                // click behaviour.
                return false;
            }
            deselectMarkers();
            // The owning layer's return value decides whether GoogleMap's default click behaviour
            // still runs.
            return layer.selectMarker(marker);
        });
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(@NonNull Marker marker) {
                Layer layer = getLayerOfMarker(marker);
                // A null window makes GoogleMap ask getInfoContents next, and null from both gives
                // the default info window.
                return layer != null ? layer.getInfoWindow(WeatherMap.this.context, marker) : null;
            }

            @Override
            public View getInfoContents(@NonNull Marker marker) {
                Layer layer = getLayerOfMarker(marker);
                return layer != null ? layer.getInfoContents(WeatherMap.this.context, marker) : null;
            }
        });
        map.setOnInfoWindowClickListener(marker -> {
            Layer layer = getLayerOfMarker(marker);
            if (layer != null) {
                layer.onInfoWindowClick(marker);
            }
        });
        map.setOnMapClickListener(latLng -> {
            // Unlike a long click, a plain map click also clears every selection before the layers
            // are told.
            deselectMarkers();
            for (Layer layer : new ArrayList<>(layers)) {
                layer.onMapClick(latLng);
            }
        });
        map.setOnMapLongClickListener(latLng -> {
            for (Layer layer : new ArrayList<>(layers)) {
                layer.onMapLongClick(latLng);
            }
        });
    }

    /**
     * Creates the layer with its no-argument constructor and loads it; it goes after every layer
     * with a lower zIndex. Returns null when the layer cannot be created or loaded.
     */
    public <T extends Layer> T addLayer(@NonNull Class<T> layerClass, @NonNull LayerOptions layerOptions) {
        Preconditions.checkNotNull(layerClass, "layerClass cannot be null");
        Preconditions.checkNotNull(layerOptions, "layerOptions cannot be null");

        Log.v("addLayer - " + layerClass);
        stopAnimation();
        int index = 0;
        // The new layer goes before the first layer whose zIndex is equal or higher, so it comes
        // ahead of layers with the same zIndex: existing zIndexes [1, 3, 5] with a new 3 give
        // index 1.
        while (index < layers.size() && layers.get(index).getZIndex() < layerOptions.getZIndex()) {
            index++;
        }
        try {
            // newInstance needs an accessible no-argument constructor, and any exception from it
            // or from load is only logged, so the layer is never added to the list.
            T layer = layerClass.newInstance();
            layer.load(context, this, layerOptions);
            // The layer enters the list only after load returns, so it is not yet in the list
            // while it loads.
            layers.add(index, layer);
            return layer;
        } catch (Exception ex) {
            Log.e("addLayer - " + ex);
        }
        return null;
    }

    /**
     * Only layers of exactly this class are returned, not of its subclasses.
     */
    @SuppressWarnings("unchecked")
    public <T extends Layer> List<T> getLayersByType(Class<T> layerClass) {
        List<T> result = new ArrayList<>();
        for (Layer layer : layers) {
            // The class is compared by identity, which is why subclasses are excluded; results
            // come back in zIndex order.
            if (layer.getClass() == layerClass) {
                result.add((T) layer);
            }
        }
        return result;
    }

    public <T extends Layer> void removeLayersByType(Class<T> layerClass) {
        Log.v("removeLayersByType - " + layerClass);
        stopAnimation();
        // getLayersByType returns a new list, so removing from layers inside this loop is safe;
        // each layer is unloaded before it leaves the list.
        for (T layer : getLayersByType(layerClass)) {
            layer.unload();
            layers.remove(layer);
        }
    }

    public void animateCamera(LatLng latLng, float zoom) {
        animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    public void animateCamera(CameraUpdate update) {
        // The animation is stopped before the camera starts moving; the camera-idle listener also
        // stops it when the move ends.
        stopAnimation();
        map.animateCamera(update);
    }

    public void moveCamera(LatLng latLng, float zoom) {
        stopAnimation();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public Projection getProjection() {
        return map.getProjection();
    }

    /**
     * One of the GoogleMap.MAP_TYPE_* values.
     */
    public int getMapType() {
        return map.getMapType();
    }

    public void setMapType(int mapType) {
        map.setMapType(mapType);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        map.setPadding(left, top, right, bottom);
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        map.getUiSettings().setScrollGesturesEnabled(enabled);
    }

    public void setLayersOpacity(@FloatRange(from = 0, to = 1) float opacity) {
        // Out-of-range input is clamped, so 1.4 becomes 1 and -0.2 becomes 0, and every layer is
        // then told to refresh.
        layersOpacity = Math.max(0, Math.min(1, opacity));
        for (Layer layer : layers) {
            layer.onUpdateOpacity();
        }
    }

    float getLayersOpacity() {
        return layersOpacity;
    }

    /**
     * Unloads every layer and clears the map; the WeatherMap cannot be used afterwards.
     */
    public void invalidate() {
        Log.v("invalidate");
        // The order is stop the animation, unload each layer, then map.clear removes any overlays
        // still left on the GoogleMap.
        stopAnimation();
        for (Layer layer : layers) {
            layer.unload();
        }
        layers.clear();
        map.clear();
        animationListener = null;
        context = null;
    }

    /**
     * Only layers that report a selected marker are asked to deselect.
     */
    void deselectMarkers() {
        for (Layer layer : layers) {
            if (layer.hasSelectedMarker()) {
                layer.deselectMarker();
            }
        }
    }

    @Nullable
    private Layer getLayerOfMarker(Marker marker) {
        for (Layer layer : layers) {
            if (layer.isContainsMarker(marker)) {
                return layer;
            }
        }
        return null;
    }

    // region Animation

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setAnimationProgress(@IntRange(from = 0, to = 100) int progressPercent) {
        // The percentage is passed to the controller unchanged.
        animationController.setAnimationProgress(progressPercent);
    }

    /**
     * Milliseconds between frames.
     */
    public void setAnimationStep(int animationStep) {
        // The controller's field is written directly; nothing here checks the value.
        animationController.animationStep = animationStep;
    }

    /**
     * Returns false, without starting, when no layer has an animation of its own.
     */
    public boolean startAnimation() {
        // A DependedAnimation alone does not count; at least one other kind is needed, and the
        // controller is started once however many there are.
        for (Animation animation : getAnimations(animationController)) {
            if (!(animation instanceof DependedAnimation)) {
                animationController.startAnimation();
                return true;
            }
        }
        return false;
    }

    public void stopAnimation() {
        animationController.stopAnimation();
    }

    public void pauseAnimation() {
        animationController.pauseAnimation();
    }

    @Override
    public List<Animation> getAnimations(AnimationController animationController) {
        List<Animation> animations = new ArrayList<>();
        for (Layer layer : layers) {
            if (layer instanceof AnimationLayer) {
                Animation animation = ((AnimationLayer) layer).getAnimation();
                if (animation != null) {
                    animations.add(animation);
                }
            }
        }
        return animations;
    }

    @Override
    public void onAnimationPrepare(AnimationController animationController) {
    }

    @Override
    public void onAnimationLoadingStart(AnimationController animationController) {
        if (animationListener != null) {
            animationListener.onAnimationLoadingStart(this);
        }
    }

    @Override
    public void onAnimationLoadingProgressChanged(AnimationController animationController, int totalLoaded, int totalCount) {
        if (animationListener != null) {
            animationListener.onAnimationLoadingProgressChanged(this, totalLoaded, totalCount);
        }
    }

    @Override
    public void onAnimationLoadingFinish(AnimationController animationController) {
        if (animationListener != null) {
            animationListener.onAnimationLoadingFinish(this);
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

    @Override
    public void onAnimationProgressChanged(AnimationController animationController, Date dateTime, int progress) {
        if (animationListener != null) {
            animationListener.onAnimationProgressChanged(this, dateTime, progress);
        }
    }

    /**
     * Set through setAnimationListener and cleared by invalidate.
     */
    public interface AnimationListener {

        void onAnimationLoadingFinish(WeatherMap weatherMap);

        void onAnimationLoadingProgressChanged(WeatherMap weatherMap, int loadedAnimationFrames, int totalAnimationFrames);

        void onAnimationLoadingStart(WeatherMap weatherMap);

        void onAnimationProgressChanged(WeatherMap weatherMap, Date currentValidTime, int frameNumber);

        void onAnimationStart(WeatherMap weatherMap);

        void onAnimationStop(WeatherMap weatherMap);
    }

    // endregion
}
