/*
 * Receives the asynchronous result of a multi-instance product request and passes it to a WMS
 * instances callback. Failures are logged and reported as no data.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;
import com.bradanor.velocityweather.Utilities.Log;

class InstancesResponseHandler implements UIThreadAPICallback {
    final WMSProductInstancesDataSource.InstancesCallback callback;

    InstancesResponseHandler(WMSProductInstancesDataSource.InstancesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(@NonNull Error error) {
        // The error is only logged; the callback learns nothing beyond onDataNotAvailable.
        Log.e(error.toString());

        callback.onDataNotAvailable();
    }

    @Override
    public void onResponse(@NonNull Object response) {
        // Expects a ProductInstanceArray; any other response type throws ClassCastException.
        ProductInstanceArray instances = (ProductInstanceArray)response;
        Log.v(instances.toString());

        // Passes the whole array along with its forecast issued time, which the array itself
        // provides.
        callback.onInstancesLoaded(instances, instances.getForecastIssuedTime());
    }
}
