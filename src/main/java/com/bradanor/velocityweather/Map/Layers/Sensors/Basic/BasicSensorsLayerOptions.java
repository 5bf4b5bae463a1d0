package com.bradanor.velocityweather.Map.Layers.Sensors.Basic;

import com.bradanor.velocityweather.Map.Layers.Sensors.SensorsLayerOptions;

/**
 * The basic layer options of weather sensors.
 * The default sensors icon style.
 */
public final class BasicSensorsLayerOptions extends SensorsLayerOptions { }
