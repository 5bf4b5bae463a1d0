/*
 * Fetches the US tropical cyclones no older than maxAge through VelocityWeatherAPI and reports them
 * on the main thread; errors reach the callback as no data.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class TropicalCyclonesLoader implements TropicalCyclonesContract.Loader {

    private final int maxAge;

    public TropicalCyclonesLoader(int maxAge) {
        this.maxAge = maxAge;
    }

    @Override
    public void getTropicalCyclones(@NonNull TropicalCyclonesContract.LoadTropicalCyclonesCallback callback) {
        VelocityWeatherAPI.tropical().getUSTropicalCyclones(maxAge).executeAsync(new UIThreadAPICallback<TropicalCycloneArray>() {
            @Override
            public void onResponse(@NonNull TropicalCycloneArray cyclones) {
                callback.onTropicalCyclonesLoaded(cyclones);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onDataNotAvailable();
            }
        });
    }
}
