/*
 * Options for the NWS storm vectors layer: a NEXRAD site plus a list of names passed to the base
 * options class. The no-argument and site-only forms supply a fixed default list of ten names.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.NWS;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

public final class NWSStormVectorsLayerOptions extends StormVectorsLayerOptions {

    public NWSStormVectorsLayerOptions() {
        // Double-brace initialization builds an anonymous ArrayList subclass holding the ten
        // names. The list goes to the same superclass constructor that the list-only overload
        // uses.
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
            add("Storm");
        }});
    }

    public NWSStormVectorsLayerOptions(@NonNull String site, @NonNull List<String> vectorTypes) {
        super(site, vectorTypes);
    }

    public NWSStormVectorsLayerOptions(@NonNull String site) {
        // Chains to the no-argument constructor so the ten default names are kept, then sets the
        // inherited nexradSite once the null check passes.
        this();
        Preconditions.checkNotNull(site, "nexradSite cannot be null");
        nexradSite = site;
    }

    public NWSStormVectorsLayerOptions(@NonNull List<String> vectorTypes) {
        super(vectorTypes);
    }
}
