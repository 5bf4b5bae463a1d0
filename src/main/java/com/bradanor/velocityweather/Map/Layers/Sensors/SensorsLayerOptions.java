/*
 * Abstract base options for sensor layers; the constructor sets z-index 998, one below the point
 * query layer's 999.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options to control the display and behavior of the sensor layer.
 */
public abstract class SensorsLayerOptions extends LayerOptions {

    /**
     * Constructor
     */
    public SensorsLayerOptions() {
        zIndex(998);
    }
}
