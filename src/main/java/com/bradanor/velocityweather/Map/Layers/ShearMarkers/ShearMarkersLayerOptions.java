/*
 * Options for the shear markers layer, whose constructor sets a default z-index of 999.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import com.bradanor.velocityweather.Map.LayerOptions;

public class ShearMarkersLayerOptions extends LayerOptions {
    public ShearMarkersLayerOptions() {
        zIndex(999f);
    }
}
