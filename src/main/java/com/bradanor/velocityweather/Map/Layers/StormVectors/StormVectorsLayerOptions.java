/*
 * Options for a storm vectors layer: the vector types to show (StormVector.type values) and,
 * optionally, the NEXRAD site whose vectors alone are loaded; drawn at z-index 0.9.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

public abstract class StormVectorsLayerOptions extends LayerOptions<StormVectorsLayerOptions> {

    public final List<String> types;
    @Nullable
    protected String nexradSite;

    protected StormVectorsLayerOptions(@NonNull List<String> types) {
        this.types = new ArrayList<>(Preconditions.checkNotNull(types, "types cannot be null"));
        zIndex(0.9f);
    }

    protected StormVectorsLayerOptions(@NonNull String nexradSite, @NonNull List<String> types) {
        this(types);
        this.nexradSite = Preconditions.checkNotNull(nexradSite, "nexradSite cannot be null");
    }
}
