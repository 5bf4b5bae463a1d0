/*
 * Base of the storm vector loaders (Baron and NWS feeds); each subclass fetches from its own feed
 * through VelocityWeatherAPI.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

public abstract class StormVectorsLoader implements StormVectorsLayerContract.Loader {
}
