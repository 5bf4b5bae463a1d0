/*
 * Options for a Mapbox storm vectors layer: the vector types to show (StormVector.type values),
 * drawn as points at z-index 0.9.
 */
package com.bradanor.velocityweather.Mapbox.Layers.StormVectors;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

public abstract class StormVectorsLayerOptions extends MapboxLayerOptions<StormVectorsLayerOptions> {

    public final List<String> types;

    protected StormVectorsLayerOptions(@NonNull List<String> types) {
        this.types = new ArrayList<>(Preconditions.checkNotNull(types, "types cannot be null"));
        zIndex(0.9f);
        layerType(MapboxLayerType.PointData);
    }
}
