package com.bradanor.velocityweather.Map.Layers.Sensors.Advanced;

import com.bradanor.velocityweather.Map.Layers.Sensors.SensorsLayerOptions;

/**
 * Options to control the display and behavior of the
 * {@link com.bradanor.velocityweather.Map.Layers.Sensors.SensorsLayer}. The specific layer
 * draws the {@link com.bradanor.velocityweather.Core.Models.Observation.Condition} using the
 * following weather symbols:
 *
 * * Cloud cover
 * * Wind direction and magnitude
 * * Surface temperature
 * * Dew Point
 *
 * @see AdvancedSensorsLayer
 */
public final class AdvancedSensorsLayerOptions extends SensorsLayerOptions {
}
