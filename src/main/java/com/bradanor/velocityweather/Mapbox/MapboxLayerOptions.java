/*
 * Options handed to WeatherMapbox.addLayer: those of LayerOptions (draw order, opacity, maximum age
 * of the data) and the band the layer's style layers go in. MapboxLayer.load copies zIndex, opacity
 * and the band; loaders read the age, in the unit their request takes (0, the default, sets no limit).
 */
package com.bradanor.velocityweather.Mapbox;

import com.bradanor.velocityweather.Map.LayerOptions;

@SuppressWarnings("unchecked")
public abstract class MapboxLayerOptions<T extends MapboxLayerOptions<T>> extends LayerOptions<T> {

    protected MapboxLayerType layerType;

    protected MapboxLayerOptions() {
        maxAge(0);
    }

    public T layerType(MapboxLayerType layerType) {
        this.layerType = layerType;
        return (T) this;
    }

    public MapboxLayerType getLayerType() {
        return layerType;
    }
}
