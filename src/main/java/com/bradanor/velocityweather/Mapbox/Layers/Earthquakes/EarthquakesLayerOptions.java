/*
 * Options for the earthquake layer with a fixed z-index of 0.5 and the point-data layer type;
 * EarthquakesLayer.onCreate checks that it receives this type.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Earthquakes;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

/**
 * A class that wraps all of the options that can be defined for the {@link EarthquakesLayer}.
 */
public final class EarthquakesLayerOptions extends MapboxLayerOptions {

    public EarthquakesLayerOptions() {
        super();
        zIndex(0.5f);
        layerType = MapboxLayerType.PointData;
    }
}
