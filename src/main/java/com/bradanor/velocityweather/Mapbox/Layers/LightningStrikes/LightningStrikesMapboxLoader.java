/*
 * Loads lightning strikes for a Mapbox visible region, keeping at most one request of its own
 * alive. Each new load cancels the previous request, converts the region's far-left and near-right
 * corners to Google LatLng values, and starts an async request whose result goes through
 * LightningStrikeLoaderAdapter.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

import java.util.Date;

public class LightningStrikesMapboxLoader implements LightningStrikesMapboxContract.Loader {
    /**
     * Only the most recent request is held. It stays null until the first load, which is why
     * cancel checks for null.
     */
    private TextProductRequest<LightningStrikeArray> request;

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void getLightningStrikes(@NonNull VisibleRegion region,
                                    @NonNull Date startDate,
                                    @NonNull Date endDate,
                                    @NonNull LightningStrikesContract.LoadLightningStrikesCallback callback) {
        // Cancelling first means a slower earlier response cannot reach a callback after a newer
        // load has started.
        cancel();
        // The observation API takes Google LatLng corners, so each Mapbox corner is copied by
        // latitude and longitude.
        request = VelocityWeatherAPI.observation().getLightningStrikes(
                new com.google.android.gms.maps.model.LatLng(region.farLeft.getLatitude(),
                        region.farLeft.getLongitude()),
                new com.google.android.gms.maps.model.LatLng(region.nearRight.getLatitude(),
                        region.nearRight.getLongitude()),
                startDate, endDate);

        request.executeAsync(new LightningStrikeLoaderAdapter(callback));
    }
}
