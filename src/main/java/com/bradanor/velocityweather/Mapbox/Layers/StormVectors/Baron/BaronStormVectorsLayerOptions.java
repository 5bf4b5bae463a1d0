/*
 * Fixed options for the Baron storm-vector layer: the constructor hands the base options a list of
 * nine storm labels. The list is an anonymous ArrayList subclass whose initializer block adds each
 * label in order.
 */
package com.bradanor.velocityweather.Mapbox.Layers.StormVectors.Baron;

import com.bradanor.velocityweather.Mapbox.Layers.StormVectors.StormVectorsLayerOptions;

import java.util.ArrayList;

public final class BaronStormVectorsLayerOptions extends StormVectorsLayerOptions {
    public BaronStormVectorsLayerOptions() {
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
        }});
    }
}
