/*
 * Starts the ships observation request asynchronously and routes its result through
 * ShipsCallbackAdapter. No request handle is kept.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class ShipsLoader implements ShipsLayerContract.Loader {

    @Override
    public void getShips(@NonNull ShipsLayerContract.LoadShipsCallback callback) {
        VelocityWeatherAPI.observation().getShips().executeAsync(new ShipsCallbackAdapter(callback));
    }
}
