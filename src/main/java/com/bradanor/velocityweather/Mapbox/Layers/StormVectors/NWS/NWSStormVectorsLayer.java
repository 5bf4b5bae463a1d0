/*
 * Specializes the Mapbox storm-vector layer for the NWS feed: each getLoader call returns a fresh
 * NWSStormVectorsLoader, the options must be NWSStormVectorsLayerOptions before
 * StormVectorsLayer's own onCreate runs, and "nws" is the prefix it reports. The Baron variant
 * reports "baron" instead.
 */
package com.bradanor.velocityweather.Mapbox.Layers.StormVectors.NWS;

import com.bradanor.velocityweather.Map.Layers.StormVectors.NWS.NWSStormVectorsLoader;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

public class NWSStormVectorsLayer extends StormVectorsLayer {

    @Override
    protected StormVectorsLayerContract.Loader getLoader() {
        return new NWSStormVectorsLoader();
    }

    @Override
    protected void onCreate(MapboxLayerOptions mapboxLayerOptions) {
        Preconditions.checkInstanceOf(mapboxLayerOptions, NWSStormVectorsLayerOptions.class);
        super.onCreate(mapboxLayerOptions);
    }

    @Override
    protected String layerPrefix() {
        return "nws";
    }
}
