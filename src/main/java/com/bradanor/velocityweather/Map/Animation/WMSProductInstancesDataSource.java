/*
 * Supplies the instances (time steps) of a product for an animation, answering through the
 * callback: the instances with the forecast issue time (null for observed products), or no data.
 */
package com.bradanor.velocityweather.Map.Animation;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;

public interface WMSProductInstancesDataSource {

    void requestProductInstances(InstancesCallback callback);

    interface InstancesCallback {
        void onInstancesLoaded(ProductInstanceArray instances, @Nullable String forecastIssuedTime);

        void onDataNotAvailable();
    }
}
