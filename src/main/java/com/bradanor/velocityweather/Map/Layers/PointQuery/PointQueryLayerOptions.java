/*
 * Gives the point query layer z-index 999, one above the 998 that SensorsLayerOptions sets.
 */
package com.bradanor.velocityweather.Map.Layers.PointQuery;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options to control the display and behavior of the point query layer.
 */
public class PointQueryLayerOptions extends LayerOptions {

    /**
     * Constructor
     */
    public PointQueryLayerOptions() {

        zIndex(999);
    }
}
