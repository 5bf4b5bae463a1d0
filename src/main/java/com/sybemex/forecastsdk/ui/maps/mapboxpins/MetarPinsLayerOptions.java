/*
 * Layer options for MetarPinsLayer whose only setting is a z-index of 1.0.
 */
package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;

public class MetarPinsLayerOptions extends MapboxLayerOptions {


    public MetarPinsLayerOptions() {
        zIndex(1.0f);
    }
}
