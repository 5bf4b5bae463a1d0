/*
 * Options for the earthquakes layer, drawn at z-index 0.5.
 */
package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import com.bradanor.velocityweather.Map.LayerOptions;

public final class EarthquakesLayerOptions extends LayerOptions<EarthquakesLayerOptions> {

    public EarthquakesLayerOptions() {
        zIndex(0.5f);
    }
}
