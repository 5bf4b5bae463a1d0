/*
 * Fetches NWS storm vectors asynchronously through VelocityWeatherAPI, either for one NEXRAD site
 * or for no site. Each request gets a response handler that forwards success or failure to the
 * caller's callback.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.NWS;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLoader;

public class NWSStormVectorsLoader extends StormVectorsLoader implements StormVectorsLayerContract.Loader {

    @Override public void getStormVectors(@Nullable String nexradSite, @NonNull final StormVectorsLayerContract.LoadStormVectorsCallback callback) {
        // A non-null site selects the site-specific request and NWSStormVectorsResponseHandler. A
        // null site falls through to the site-less overload below.
        if (nexradSite != null) {
            VelocityWeatherAPI.stormVectors().getNWSStormVectors(nexradSite).executeAsync(new NWSStormVectorsResponseHandler(callback));
        } else {
            getStormVectors(callback);
        }
    }

    @Override public void getStormVectors(@NonNull final StormVectorsLayerContract.LoadStormVectorsCallback callback) {
        // Uses the request with no site argument. The results reach the callback through
        // NWSStormVectorsLoaderResponseHandler.
        VelocityWeatherAPI.stormVectors().getNWSStormVectors().executeAsync(new NWSStormVectorsLoaderResponseHandler(callback));
    }
}
