/*
 * Loader for the layer's live strikes that holds at most one request. Each new query cancels the
 * previous request before starting its own, and the response goes to the caller's callback through
 * LoadResponseAdapter.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Date;

public class LightningStrikesLoader implements LightningStrikesContract.Loader {
    //region Instance Variable
    private TextProductRequest<LightningStrikeArray> request;
    //endregion
    @Override
    public void cancel() {
        // The field is null until the first query runs, so cancelling before then does nothing.
        if (request != null)
            request.cancel();
    }
    @Override
    public void getLightningStrikes(@NonNull VisibleRegion region,
                                 @NonNull Date from,
                                 @NonNull Date to,
                                 @NonNull final LightningStrikesContract.LoadLightningStrikesCallback callback) {
        // Cancelling first keeps only the newest camera query active when the view changes
        // quickly.
        cancel();
        // The query box is spanned by the visible region's far-left and near-right corners.
        request = VelocityWeatherAPI.observation().getLightningStrikes(region.farLeft, region.nearRight, from, to);
        request.executeAsync(new LoadResponseAdapter(callback));
    }
}
