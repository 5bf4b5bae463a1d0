package com.bradanor.velocityweather.Map.Layers.StormVectors.Baron;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLoader;

/**
 * Loader class implementation for the storm vectors layer
 */
public class BaronStormVectorsLoader extends StormVectorsLoader implements StormVectorsLayerContract.Loader {

    /**
     * Retrieves storm vector data for a given station
     *
     * @param nexradSite - station to retrieve vectors for
     */
    @Override
    public void getStormVectors(@Nullable String nexradSite, final @NonNull StormVectorsLayerContract.LoadStormVectorsCallback callback) {
        if (nexradSite != null) {
            VelocityWeatherAPI.stormVectors().getBaronStormVectors(nexradSite).executeAsync(new BaronStormVectorsCallback(callback));
        } else {
            // No site given: request without a station
            getStormVectors(callback);
        }
    }

    /**
     * Retrieves storm vector data without a station
     */
    @Override
    public void getStormVectors(final @NonNull StormVectorsLayerContract.LoadStormVectorsCallback callback) {
        VelocityWeatherAPI.stormVectors().getBaronStormVectors().executeAsync(new BaronStormVectorsLoaderCallback(callback));
    }
}
