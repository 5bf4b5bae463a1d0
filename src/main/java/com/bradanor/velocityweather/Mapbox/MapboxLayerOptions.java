/*
 * Options handed to WeatherMapbox.addLayer: draw order (zIndex), opacity, the maximum age of the
 * data, and the band the layer's style layers go in. MapboxLayer.load copies zIndex, opacity and
 * the band; loaders read the age, in the unit their request takes (0, the default, sets no limit).
 * The setters return the subclass type so a chain can go on with the subclass's own setters.
 */
package com.bradanor.velocityweather.Mapbox;

import androidx.annotation.FloatRange;

@SuppressWarnings("unchecked")
public abstract class MapboxLayerOptions<T extends MapboxLayerOptions<T>> {

    protected float zIndex = 0.5f;
    protected MapboxLayerType layerType;
    private float opacity = 1.0f;
    private int maxAge = 0;

    public T zIndex(@FloatRange(from = 0, to = 1000) float zIndex) {
        this.zIndex = zIndex;
        return (T) this;
    }

    public T opacity(@FloatRange(from = 0, to = 1) float opacity) {
        this.opacity = opacity;
        return (T) this;
    }

    public T maxAge(int maxAge) {
        this.maxAge = maxAge;
        return (T) this;
    }

    public T layerType(MapboxLayerType layerType) {
        this.layerType = layerType;
        return (T) this;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public MapboxLayerType getLayerType() {
        return layerType;
    }
}
