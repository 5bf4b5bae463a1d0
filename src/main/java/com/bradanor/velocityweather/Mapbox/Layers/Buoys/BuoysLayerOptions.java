/*
 * Options for the buoys layer: points at z-index 0.6.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Buoys;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

public final class BuoysLayerOptions extends MapboxLayerOptions<BuoysLayerOptions> {

    public BuoysLayerOptions() {
        zIndex(0.6f);
        layerType(MapboxLayerType.PointData);
    }
}
