/*
 * Adapts an API response callback to NexradLoader.ProductInstanceCallback. Any error becomes
 * onDataNotAvailable, and a successful response is cast to ProductInstanceArray, with only its
 * first instance passed on.
 */
package com.bradanor.velocityweather.Map.Layers.Nexrad;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.CollectionUtils;

class ProductInstanceResponseCallback implements UIThreadAPICallback
{
    final NexradLoader.ProductInstanceCallback callback;

    ProductInstanceResponseCallback(NexradLoader.ProductInstanceCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onError(@NonNull Error e)
    {
        this.callback.onDataNotAvailable();
    }

    @Override
    public void onResponse(@NonNull Object response)
    {
        // The cast relies on the request answering with a ProductInstanceArray; any instances
        // after the first are ignored.
        ProductInstance first = CollectionUtils.getFirst((ProductInstanceArray) response);
        if (first == null)
        {
            this.callback.onDataNotAvailable();
            return;
        }
        this.callback.onInstanceLoaded(first);
    }
}
