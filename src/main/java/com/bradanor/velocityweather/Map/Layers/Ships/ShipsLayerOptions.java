/*
 * Ship layer options, whose constructor sets a default z-index of 998, one below the shear
 * markers.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Ships markers layer options
 */
public class ShipsLayerOptions extends LayerOptions {
    public ShipsLayerOptions() {
        zIndex(998f);
    }
}
