/*
 * Plugs the NWS storm vector loader into the generic storm vectors layer, and requires its options
 * to be NWSStormVectorsLayerOptions before the base class sees them.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.NWS;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Utilities.Preconditions;

public class NWSStormVectorsLayer extends StormVectorsLayer {

    /**
     * Builds a new NWSStormVectorsLoader on every call instead of keeping a shared one.
     */
    @Override public StormVectorsLayerContract.Loader getLoader() {
        return new NWSStormVectorsLoader();
    }

    @Override protected void onCreate(LayerOptions layerOptions) {
        // Preconditions.checkInstanceOf rejects options of any other type before super.onCreate
        // runs.
        NWSStormVectorsLayerOptions options = Preconditions.checkInstanceOf(layerOptions, NWSStormVectorsLayerOptions.class);
        super.onCreate(options);
    }
}
