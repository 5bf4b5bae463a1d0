/*
 * Options for the Baron storm vectors layer. The no-argument and site-only constructors preset
 * nine vector type names, while the other constructors take the caller's list.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.Baron;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Storm vectors options container
 *
 * <p>
 *     An extension of {@link StormVectorsLayerOptions} whose default constructor presets the vector types.
 * </p>
 */
public final class BaronStormVectorsLayerOptions extends StormVectorsLayerOptions {

    public BaronStormVectorsLayerOptions() {
        // Double-brace initialization: an anonymous ArrayList subclass whose initializer adds each
        // preset type name in this order.
        super(new ArrayList<String>() {{
            add("Tornado High");
            add("Tornado Low");
            add("High winds");
            add("Extreme Hail");
            add("Hail");
            add("TVS");
            add("MESO");
            add("Severe Hail");
            add("NWS Hail");
        }});
    }

    public BaronStormVectorsLayerOptions(@NonNull List<String> vectorTypes) {
        super(vectorTypes);
    }

    public BaronStormVectorsLayerOptions(@NonNull String nexradSite, @NonNull List<String> vectorTypes) {
        super(nexradSite, vectorTypes);
    }

    public BaronStormVectorsLayerOptions(@NonNull String nexradSite) {
        // Delegates to the preset constructor first, so the vector types are the nine defaults;
        // only the site is set afterwards, directly on the inherited field.
        this();
        Preconditions.checkNotNull(nexradSite, "nexradSite cannot be null");
        this.nexradSite = nexradSite;
    }
}
