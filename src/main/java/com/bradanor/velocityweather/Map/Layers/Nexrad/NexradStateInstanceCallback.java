/*
 * Turns a product-instance lookup into a station state and hands it to the layer's callback. A
 * failed lookup, or an instance whose date is too far from now, gives UNAVAILABLE; otherwise the
 * result is SELECTED.
 */
package com.bradanor.velocityweather.Map.Layers.Nexrad;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.Duration;

import java.util.Date;

class NexradStateInstanceCallback implements NexradLoader.ProductInstanceCallback
{
    final NexradLayerContract.NexradStateCallback callback;

    NexradStateInstanceCallback(NexradLayerContract.NexradStateCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onInstanceLoaded(ProductInstance instance)
    {
        // Duration.between takes the current time and the instance date; a result above 600000
        // gives UNAVAILABLE, and exactly 600000 or less gives SELECTED.
        if (Duration.between(new Date(), instance.date) > 600000L)
        {
            this.callback.onNexradStateLoaded(NexradLayerContract.NexradState.UNAVAILABLE);
        }
        else
        {
            this.callback.onNexradStateLoaded(NexradLayerContract.NexradState.SELECTED);
        }
    }

    @Override
    public void onDataNotAvailable()
    {
        this.callback.onNexradStateLoaded(NexradLayerContract.NexradState.UNAVAILABLE);
    }
}
