/*
 * Starts the shear markers request asynchronously and passes its outcome to the given callback
 * through ShearsCallbackAdapter. The latest request is kept so cancel can stop it.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class ShearMarkersLoader implements ShearLayerContract.Loader {

    private TextProductRequest<ShearMarkerArray> request;

    /**
     * Does nothing before the first load. Each load replaces the field, so only the most recent
     * request is cancelled.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void getShearMarkers(@NonNull ShearLayerContract.LoadShearMarkersCallback callback) {
        request = VelocityWeatherAPI.shearMarkers().getShearMarkers();
        request.executeAsync(new ShearsCallbackAdapter(callback));
    }
}
