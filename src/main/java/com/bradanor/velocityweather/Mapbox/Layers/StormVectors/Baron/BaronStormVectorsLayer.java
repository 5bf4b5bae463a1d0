/*
 * Specializes the Mapbox storm-vector layer for the Baron feed: it supplies a new
 * BaronStormVectorsLoader, checks that its options are BaronStormVectorsLayerOptions before the
 * shared setup in StormVectorsLayer runs, and reports "baron" as its layer prefix. The NWS layer
 * differs from it only in these three choices.
 */
package com.bradanor.velocityweather.Mapbox.Layers.StormVectors.Baron;

import com.bradanor.velocityweather.Map.Layers.StormVectors.Baron.BaronStormVectorsLoader;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

public class BaronStormVectorsLayer extends StormVectorsLayer {

    @Override
    protected StormVectorsLayerContract.Loader getLoader() {
        return new BaronStormVectorsLoader();
    }

    @Override
    protected void onCreate(MapboxLayerOptions mapboxLayerOptions) {
        Preconditions.checkInstanceOf(mapboxLayerOptions, BaronStormVectorsLayerOptions.class);
        super.onCreate(mapboxLayerOptions);
    }

    @Override
    protected String layerPrefix() {
        return "baron";
    }
}
