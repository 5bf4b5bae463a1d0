/*
 * Default layer options that place MetarPinsLayer markers at z-index 1000.
 */
package com.sybemex.forecastsdk.ui.maps;

import com.bradanor.velocityweather.Map.LayerOptions;

public class MetarPinsLayerOptions extends LayerOptions {

    public MetarPinsLayerOptions() {
        this.zIndex(1000f);
    }
}
