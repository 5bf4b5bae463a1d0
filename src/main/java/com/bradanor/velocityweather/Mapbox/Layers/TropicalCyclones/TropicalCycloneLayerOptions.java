/*
 * Gives tropical cyclone layers fixed defaults: each new instance starts with z-index 3 and the
 * line-data layer type, set through the inherited setters.
 */
package com.bradanor.velocityweather.Mapbox.Layers.TropicalCyclones;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

/**
 * A customizable TropicalCycloneLayerOptions class. Uses a zIndex of 3f and the LineData layer type.
 */
public class TropicalCycloneLayerOptions extends MapboxLayerOptions {
    public TropicalCycloneLayerOptions() {
        zIndex(3f);
        layerType(MapboxLayerType.LineData);
    }
}
