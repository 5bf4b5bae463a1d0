/*
 * Supplies NEXRAD stations from VelocityWeatherAPI and looks up a station's state through a
 * ProductInstancesRequest. getNexradStationState cancels any earlier request, builds the instance
 * id and wraps the caller's callback twice. ProductInstanceResponseCallback turns the API response
 * into a ProductInstanceCallback call, and NexradStateInstanceCallback turns that call into a
 * NexradState.
 */
package com.bradanor.velocityweather.Map.Layers.Nexrad;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class NexradLoader implements NexradLayerContract.Loader
{
    private ProductInstancesRequest request;

    @Override
    public void cancel()
    {
        if (this.request != null)
        {
            this.request.cancel();
            // Clearing the field makes repeated cancel calls harmless.
            this.request = null;
        }
    }

    @NonNull
    @Override
    public RadarArray getNexradRadars()
    {
        return VelocityWeatherAPI.miscellaneous().getNexradRadars();
    }

    @Override
    public void getNexradStationState(String station, String product, String variant, NexradLayerContract.NexradStateCallback callback)
    {
        // Only one request is held at a time; starting a new one cancels and replaces the last.
        this.cancel();

        // Joins station and product with a dash, so station KABC and product P give KABC-P.
        String instanceId = station + "-" + product;

        NexradStateInstanceCallback myCallback = new NexradStateInstanceCallback(callback);

        this.request = new ProductInstancesRequest(instanceId, variant, 1);

        ProductInstanceResponseCallback responseCallback = new ProductInstanceResponseCallback(myCallback);
        this.request.executeAsync(responseCallback);
    }

    public interface ProductInstanceCallback
    {
        void onInstanceLoaded(ProductInstance instance);

        void onDataNotAvailable();
    }
}
