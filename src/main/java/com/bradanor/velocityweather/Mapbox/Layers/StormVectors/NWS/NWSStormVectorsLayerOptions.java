/*
 * Fixed options for the NWS storm-vector layer: the constructor passes the base options the same
 * nine labels the Baron options use, in the same order, plus a tenth, "Storm". The list is an
 * anonymous ArrayList whose initializer adds them.
 */
package com.bradanor.velocityweather.Mapbox.Layers.StormVectors.NWS;

import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.StormVectorsLayerOptions;

import java.util.ArrayList;

public final class NWSStormVectorsLayerOptions extends StormVectorsLayerOptions {
    public NWSStormVectorsLayerOptions() {
        super(new ArrayList<String>() {{
            this.add("Tornado High");
            this.add("Tornado Low");
            this.add("High winds");
            this.add("Extreme Hail");
            this.add("Hail");
            this.add("TVS");
            this.add("MESO");
            this.add("Severe Hail");
            this.add("NWS Hail");
            this.add("Storm");
        }});
    }
}
