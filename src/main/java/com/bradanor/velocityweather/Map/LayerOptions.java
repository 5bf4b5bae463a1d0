/*
 * Options handed to WeatherMap.addLayer: draw order (zIndex), opacity and the maximum age of the
 * data in hours. Layer.load copies zIndex and opacity; loaders read the age. The setters return
 * the subclass type so a chain can go on with the subclass's own setters.
 */
package com.bradanor.velocityweather.Map;

import androidx.annotation.FloatRange;

@SuppressWarnings("unchecked")
public abstract class LayerOptions<T extends LayerOptions<T>> {

    protected float zIndex = 0.5f;
    private float opacity = 1.0f;
    private int maxAge = 72;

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

    public float getZIndex() {
        return zIndex;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getMaxAge() {
        return maxAge;
    }
}
