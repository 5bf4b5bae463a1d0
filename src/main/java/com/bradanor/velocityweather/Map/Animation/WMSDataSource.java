/*
 * Supplies the image of one animation frame: the encoded bytes of a WMS rendering of the product
 * over the given rect at the given instance (and forecast issue time, for forecasts), or null when
 * it cannot be had. Called off the main thread.
 */
package com.bradanor.velocityweather.Map.Animation;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;

public interface WMSDataSource {
    @Nullable
    byte[] requestWMSFrame(MapHelper.WMSMapRect viewport, ProductInstance instance, @Nullable String forecastTime);

    void cancelWMSRequests();
}
