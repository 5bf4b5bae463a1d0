/*
 * Storm vectors layer that supplies the Baron loader and accepts only
 * BaronStormVectorsLayerOptions when it is created.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.Baron;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Utilities.Preconditions;

/**
 * An extension of the {@link StormVectorsLayer} which loads its vectors through {@link BaronStormVectorsLoader}.
 */
public class BaronStormVectorsLayer extends StormVectorsLayer {

    @Override
    public StormVectorsLayerContract.Loader getLoader() {
        // Returns a new loader instance on each call.
        return new BaronStormVectorsLoader();
    }

    @Override
    protected void onCreate(LayerOptions options) {
        // Rejects any other options type before the base layer sets itself up from them.
        Preconditions.checkInstanceOf(options, BaronStormVectorsLayerOptions.class);
        super.onCreate(options);
    }
}
