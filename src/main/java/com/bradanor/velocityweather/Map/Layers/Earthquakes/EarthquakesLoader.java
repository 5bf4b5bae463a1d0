/*
 * Fetches the worldwide earthquakes of the last maxAge hours through VelocityWeatherAPI; a new
 * request cancels the one before, and errors reach the callback as no data.
 */
package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class EarthquakesLoader implements EarthquakesLayerContract.Loader {

    private TextProductRequest<EarthquakeArray> request;

    @Override
    public void getEarthquakes(int maxAge, @NonNull EarthquakesLayerContract.LoadEarthquakesCallback callback) {
        cancel();
        request = VelocityWeatherAPI.observation().getEarthquakes(maxAge * 60 * 60);
        request.executeAsync(new UIThreadAPICallback<EarthquakeArray>() {
            @Override
            public void onResponse(@NonNull EarthquakeArray earthquakes) {
                callback.onEarthquakesLoaded(earthquakes);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }
}
