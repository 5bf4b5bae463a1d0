/*
 * Receives the result of a single-instance product request and passes the first instance, with its
 * forecast issued time, to a ProductInstanceCallback. Errors are logged and reported as no data.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Log;

class InstanceResponseHandler implements UIThreadAPICallback {

    final TileProductInstancesLoader.ProductInstanceCallback callback;

    InstanceResponseHandler(TileProductInstancesLoader.ProductInstanceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(@NonNull Error error) {
        Log.e(error.toString());

        // Error details stay in the log; the callback only gets onDataNotAvailable.
        callback.onDataNotAvailable();
    }

    @Override
    public void onResponse(@NonNull Object response) {
        ProductInstanceArray instances = (ProductInstanceArray)response;
        Log.v(instances.toString());

        // Takes the first element with CollectionUtils.getFirst. The request that uses this
        // handler asks for a limit of 1, so any further elements are not used.
        ProductInstance instance = CollectionUtils.getFirst(instances);
        if (instance == null) {
            callback.onDataNotAvailable();
            return;
        }
        // The issued time comes from the array, not from the chosen instance.
        callback.onInstanceLoaded(instance, instances.getForecastIssuedTime());
    }
}
