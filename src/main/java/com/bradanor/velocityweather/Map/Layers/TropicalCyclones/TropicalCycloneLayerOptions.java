/*
 * Options for the tropical cyclones layer, drawn at z-index 3.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import com.bradanor.velocityweather.Map.LayerOptions;

public class TropicalCycloneLayerOptions extends LayerOptions<TropicalCycloneLayerOptions> {
    public TropicalCycloneLayerOptions() {
        zIndex(3f);
    }
}
